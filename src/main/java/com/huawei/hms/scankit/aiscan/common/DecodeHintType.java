package com.huawei.hms.scankit.aiscan.common;

/**
 * Hints for the row decoders and bit-stream parsers.
 */
public enum DecodeHintType {
    CHARACTER_SET, TRY_HARDER, PURE_BARCODE, ASSUME_GS1, RETURN_CODABAR_START_END
}
