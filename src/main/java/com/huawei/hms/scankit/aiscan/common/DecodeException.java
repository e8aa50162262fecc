package com.huawei.hms.scankit.aiscan.common;

/**
 * Thrown when barcode data is malformed and cannot be decoded.
 */
public class DecodeException extends ScanException {
    public DecodeException() {
        super();
    }

    public static DecodeException getInstance() {
        return new DecodeException();
    }

    public static DecodeException create() {
        return new DecodeException();
    }
}
