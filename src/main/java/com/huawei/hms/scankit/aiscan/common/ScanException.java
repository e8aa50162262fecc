package com.huawei.hms.scankit.aiscan.common;

/**
 * Thrown when no barcode is found or it cannot be decoded.
 */
public class ScanException extends Exception {
    public ScanException() {
        super();
    }

    public ScanException(String message) {
        super(message);
    }

    public static ScanException getInstance() {
        return new ScanException();
    }

    public static ScanException withMessage(String message) {
        return new ScanException(message);
    }

    public static ScanException create(String message) {
        return new ScanException(message);
    }
}
