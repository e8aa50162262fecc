package com.huawei.hms.scankit.aiscan.common;

/**
 * Thrown when digits do not fit a format (e.g. a bad check digit).
 */
public class FormatException extends ScanException {
    public FormatException() {
        super();
    }
}
