/*
 * Immutable bounds on PDF417 column and row counts. The constructor stores the four values as
 * given and does not check that each minimum is at most its maximum.
 */
package com.huawei.hms.scankit.core;

/**
 * Bounds of the PDF417 data columns and rows.
 */
public final class Dimensions {
    private final int minCols;
    private final int maxCols;
    private final int minRows;
    private final int maxRows;

    public Dimensions(int minCols, int maxCols, int minRows, int maxRows) {
        this.minCols = minCols;
        this.maxCols = maxCols;
        this.minRows = minRows;
        this.maxRows = maxRows;
    }

    public int getMinCols() {
        return minCols;
    }

    public int getMaxCols() {
        return maxCols;
    }

    public int getMinRows() {
        return minRows;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
