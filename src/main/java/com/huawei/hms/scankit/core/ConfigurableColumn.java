/*
 * Reads row indicator segments along one side of a symbol, with forward choosing the metric's left
 * edge points and its absence the right ones. Each segment's row modulo 30 and its slot, shifted
 * by 2 on the non-forward side, decide which of three config values it carries. inferConfig builds
 * a DecoderConfig from the first value of each kind and drops segments that disagree, and
 * countColumns then counts segments per slot. prune(DecoderConfig) also drops segments whose slots
 * break the running order from top to bottom.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

final class ConfigurableColumn extends Column {
    private final boolean forward;

    ConfigurableColumn(Metric metric, boolean forward) {
        super(metric);
        this.forward = forward;
    }

    /**
     * Clears every segment whose slot exceeds the column limit or whose value disagrees with cfg.
     * A negative shifted slot gives a negative remainder in Java and reaches the default branch,
     * for example slot -1 on the forward side.
     */
    private void prune(Segment[] segments, DecoderConfig cfg) throws DecodeException {
        for (int i = 0; i < segments.length; i++) {
            Segment seg = segments[i];
            if (segments[i] != null) {
                int rowNum = seg.getRow() % 30;
                int columnNumber = seg.getSlot();
                if (columnNumber > cfg.getColumnLimit()) {
                    segments[i] = null;
                } else {
                    if (!this.forward) {
                        columnNumber += 2;
                    }
                    // Example: non-forward slot 1 becomes 3, remainder 0, so row 35 (35 % 30 = 5)
                    // must match an expected row of 5*3+1 = 16.
                    switch (columnNumber % 3) {
                        case 0:
                            if ((rowNum * 3) + 1 != cfg.getExpectedRow()) {
                                segments[i] = null;
                                break;
                            }
                            break;
                        case 1:
                            if (rowNum / 3 != cfg.getRowGroup() || rowNum % 3 != cfg.getRowSlot()) {
                                segments[i] = null;
                                break;
                            }
                            break;
                        case 2:
                            if (rowNum + 1 != cfg.getRowCount()) {
                                segments[i] = null;
                                break;
                            }
                            break;
                        default:
                            throw DecodeException.getInstance();
                    }
                }
            }
        }
    }

    /**
     * Recomputes slots between the top and bottom edge rows and clears a segment only when its
     * slot neither repeats nor follows the previous kept slot and is at or past the column limit;
     * other jumps start a new run.
     */
    private void markDuplicates(DecoderConfig cfg) {
        Metric metric = getMetric();
        ScanPoint top = this.forward ? metric.getTopLeft() : metric.getTopRight();
        ScanPoint bottom = this.forward ? metric.getBottomLeft() : metric.getBottomRight();
        int first = toIndex((int) top.getY());
        int last = toIndex((int) bottom.getY());
        Segment[] segments = getSegments();
        int lastColumn = -1;
        int numCols = 0;
        int maxCols = 1;
        for (int i = first; i < last; i++) {
            if (segments[i] != null) {
                Segment seg = segments[i];
                seg.computeSlot();
                int cwDiff = seg.getSlot() - lastColumn;
                if (cwDiff == 0) {
                    numCols++;
                } else if (cwDiff == 1) {
                    maxCols = Math.max(maxCols, numCols);
                    numCols = 1;
                    lastColumn = seg.getSlot();
                } else if (seg.getSlot() >= cfg.getColumnLimit()) {
                    segments[i] = null;
                } else {
                    numCols = 1;
                    lastColumn = seg.getSlot();
                }
            }
        }
    }

    private void refreshAll() {
        for (Segment seg : getSegments()) {
            if (seg != null) {
                seg.computeSlot();
            }
        }
    }

    /**
     * Slots are recomputed before the config check so both use current values. The walk then keeps
     * runs whose slot stays the same or rises by one. A fall, a slot at or past the limit, or a
     * jump larger than the index clears the segment.
     */
    void prune(DecoderConfig cfg) throws DecodeException {
        Segment[] segs = getSegments();
        refreshAll();
        prune(segs, cfg);
        Metric metric = getMetric();
        ScanPoint top = this.forward ? metric.getTopLeft() : metric.getTopRight();
        ScanPoint bottom = this.forward ? metric.getBottomLeft() : metric.getBottomRight();
        int first = toIndex((int) top.getY());
        int last = toIndex((int) bottom.getY());
        int lastColumn = -1;
        int numCols = 0;
        int maxCols = 1;
        for (int i2 = first; i2 < last; i2++) {
            if (segs[i2] != null) {
                Segment s = segs[i2];
                int diff = s.getSlot() - lastColumn;
                if (diff == 0) {
                    numCols++;
                } else if (diff == 1) {
                    maxCols = Math.max(maxCols, numCols);
                    numCols = 1;
                    lastColumn = s.getSlot();
                } else if (diff < 0 || s.getSlot() >= cfg.getColumnLimit() || diff > i2) {
                    segs[i2] = null;
                } else {
                    // A forward jump is allowed only over empty entries. It is scaled by maxCols -
                    // 2 once runs longer than two have been seen: last slot 2, new slot 5 and
                    // maxCols 4 give 3*2 = 6, so the six entries before i2 must be null and 6 must
                    // be below i2.
                    if (maxCols > 2) {
                        diff *= maxCols - 2;
                    }
                    boolean tooCloseToLast = diff >= i2;
                    for (int j = 1; j <= diff && !tooCloseToLast; j++) {
                        tooCloseToLast = segs[i2 - j] != null;
                    }
                    if (tooCloseToLast) {
                        segs[i2] = null;
                    } else {
                        numCols = 1;
                        lastColumn = s.getSlot();
                    }
                }
            }
        }
    }

    /**
     * Returns null when any of the three kinds is missing, when the first case-2 value is below 1,
     * or when the first case-0 value plus the first row%3 value lies outside 3..90. Values are
     * gathered in array order, so the earliest segment of each kind decides.
     */
    DecoderConfig inferConfig() throws DecodeException {
        Segment[] segments = getSegments();
        IntList expectedRowNums = new IntList();
        IntList expectedLeftRowNums = new IntList();
        IntList leftRowNumLefts = new IntList();
        IntList leftRowNumRights = new IntList();
        for (Segment seg : segments) {
            if (seg != null) {
                seg.computeSlot();
                int rowNum = seg.getRow() % 30;
                int column = seg.getSlot();
                if (!this.forward) {
                    column += 2;
                }
                switch (column % 3) {
                    case 0:
                        expectedRowNums.add((rowNum * 3) + 1);
                        break;
                    case 1:
                        leftRowNumRights.add(rowNum / 3);
                        leftRowNumLefts.add(rowNum % 3);
                        break;
                    case 2:
                        expectedLeftRowNums.add(rowNum + 1);
                        break;
                    default:
                        throw DecodeException.getInstance();
                }
            }
        }
        if (expectedRowNums.toArray().length == 0 || expectedLeftRowNums.toArray().length == 0 || leftRowNumLefts.toArray().length == 0 || leftRowNumRights.toArray().length == 0 || expectedLeftRowNums.toArray()[0] < 1 || expectedRowNums.toArray()[0] + leftRowNumLefts.toArray()[0] < 3 || expectedRowNums.toArray()[0] + leftRowNumLefts.toArray()[0] > 90) {
            return null;
        }
        DecoderConfig result = new DecoderConfig(expectedLeftRowNums.toArray()[0], expectedRowNums.toArray()[0], leftRowNumLefts.toArray()[0], leftRowNumRights.toArray()[0]);
        prune(segments, result);
        return result;
    }

    /**
     * Returns null when no config can be inferred; otherwise a histogram indexed by slot and sized
     * by the column limit, where slots at or past the limit are not counted.
     */
    int[] countColumns() throws DecodeException {
        DecoderConfig cfg = inferConfig();
        if (cfg == null) {
            return null;
        }
        markDuplicates(cfg);
        int[] colCountCandidates = new int[cfg.getColumnLimit()];
        for (Segment seg : getSegments()) {
            if (seg != null) {
                int column = seg.getSlot();
                if (column < colCountCandidates.length) {
                    colCountCandidates[column] = colCountCandidates[column] + 1;
                }
            }
        }
        return colCountCandidates;
    }

    boolean isForward() {
        return this.forward;
    }

    @Override
    public String toString() {
        return StringDecoder.decodeString("").intern() + this.forward + "\n" + super.toString();
    }
}
