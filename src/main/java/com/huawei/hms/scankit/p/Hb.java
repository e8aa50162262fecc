package com.huawei.hms.scankit.p;

/**
 * PDF417 metadata under its short names: a() column count, b() row count, c() EC level.
 */
final class Hb {
    private final int columnCount;
    private final int rowCount;
    private final int errorCorrectionLevel;

    Hb(int columnCount, int rowCount, int errorCorrectionLevel) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.errorCorrectionLevel = errorCorrectionLevel;
    }

    int a() {
        return columnCount;
    }

    int b() {
        return rowCount;
    }

    int c() {
        return errorCorrectionLevel;
    }
}
