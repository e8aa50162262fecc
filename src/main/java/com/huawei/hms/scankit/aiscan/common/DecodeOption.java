package com.huawei.hms.scankit.aiscan.common;

/**
 * Options for a {@link BarcodeReader}; the constants carry the names of {@link DecodeHintType}.
 */
public enum DecodeOption {
    CHARACTER_SET, TRY_HARDER, PURE_BARCODE, ASSUME_GS1, RETURN_CODABAR_START_END
}
