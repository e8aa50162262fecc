package com.huawei.hms.scankit.core;

/**
 * The metadata a PDF417 row indicator gives: column count, the row count in two parts, and the EC level.
 */
final class DecoderConfig {
    private final int columnCount;
    private final int rowCountUpperPart;
    private final int rowCountLowerPart;
    private final int errorCorrectionLevel;

    DecoderConfig(int columnCount, int rowCountUpperPart, int rowCountLowerPart, int errorCorrectionLevel) {
        this.columnCount = columnCount;
        this.rowCountUpperPart = rowCountUpperPart;
        this.rowCountLowerPart = rowCountLowerPart;
        this.errorCorrectionLevel = errorCorrectionLevel;
    }

    int getRowCount() {
        return columnCount;
    }

    int getExpectedRow() {
        return rowCountUpperPart;
    }

    int getRowSlot() {
        return rowCountLowerPart;
    }

    int getRowGroup() {
        return errorCorrectionLevel;
    }

    int getColumnLimit() {
        return rowCountUpperPart + rowCountLowerPart;
    }
}
