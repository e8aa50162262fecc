/*
 * Holds one span (start to end) together with its group and row, plus a slot that starts at -1 and
 * is either set directly or derived from row and group by computeSlot.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

final class Segment {
    private int slot = -1;
    private final int start;
    private final int end;
    private final int group;
    private final int row;

    Segment(int start, int end, int group, int row) {
        this.start = start;
        this.end = end;
        this.group = group;
        this.row = row;
    }

    int getGroup() {
        return this.group;
    }

    boolean matchesGroup(int slot) {
        // A slot matches when slot mod 3, times 3, equals group, so -1 never matches.
        if (slot == -1 || this.group != slot % 3 * 3) {
            return false;
        }
        return true;
    }

    int getEnd() {
        return this.end;
    }

    void setSlot(int slot) {
        this.slot = slot;
    }

    int getSlot() {
        return this.slot;
    }

    int getStart() {
        return this.start;
    }

    int getRow() {
        return this.row;
    }

    int getLength() {
        return this.end - this.start;
    }

    boolean isSlotValid() {
        return this.matchesGroup(this.slot);
    }

    void computeSlot() {
        // For example, row 65 and group 6 give 65/30*3 + 6/3 = 8. Since 8 mod 3 is 2, and 2 times
        // 3 is 6, isSlotValid then holds.
        this.slot = this.row / 30 * 3 + this.group / 3;
    }

    @Override
    public String toString() {
        return this.slot + StringDecoder.decodeString("").intern() + this.row;
    }
}
