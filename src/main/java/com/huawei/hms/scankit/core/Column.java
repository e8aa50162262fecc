/*
 * Holds one slot per x position between the metric's start and end, so a Segment is stored at
 * index x minus start and found again by the same x. findNearest widens a lookup to neighbouring
 * positions, and toString lists every slot by index.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.Formatter;

class Column {
    private final Metric metric;
    private final Segment[] segments;

    Column(Metric metric) {
        this.metric = new Metric(metric);
        // One slot per position, both ends included: start 10 and end 14 give five slots.
        this.segments = new Segment[metric.getEnd() - metric.getStart() + 1];
    }

    final Metric getMetric() {
        return this.metric;
    }

    final Segment getSegment(int x) {
        return this.segments[toIndex(x)];
    }

    final void setSegment(int x, Segment seg) {
        this.segments[toIndex(x)] = seg;
    }

    /**
     * Returns the segment at x, else searches outward one step at a time, left before right, up to
     * four slots away, skipping indices outside the array. For index 3 it tries 2, 4, 1, 5, 0, 6,
     * then 7, and returns null if all are empty.
     */
    final Segment findNearest(int x) {
        Segment seg = getSegment(x);
        if (seg != null) {
            return seg;
        }
        for (int i = 1; i < 5; i++) {
            int column = toIndex(x) - i;
            if (column >= 0 && (seg = this.segments[column]) != null) {
                return seg;
            }
            int column2 = toIndex(x) + i;
            if (column2 < this.segments.length && (seg = this.segments[column2]) != null) {
                return seg;
            }
        }
        return null;
    }

    final Segment[] getSegments() {
        return this.segments;
    }

    final int toIndex(int x) {
        return x - this.metric.getStart();
    }

    @Override
    public String toString() {
        try (Formatter formatter = new Formatter()) {
            int count = 0;
            Segment[] segArray = this.segments;
            for (Segment item : segArray) {
                if (item == null) {
                    String format = StringDecoder.decodeString("").intern();
                    Object[] args = new Object[1];
                    args[0] = count;
                    formatter.format(format, args);
                } else {
                    String format = StringDecoder.decodeString("").intern();
                    Object[] args = new Object[3];
                    args[0] = count;
                    args[1] = item.getSlot();
                    args[2] = item.getRow();
                    formatter.format(format, args);
                }
                count++;
            }
            return formatter.toString();
        }
    }
}
