/*
 * Checked exception for a barcode that cannot be encoded, which can also name the format.
 * getFormat returns null when the one-argument constructor was used.
 */
package com.huawei.hms.hmsscankit;

/**
 * Thrown when a barcode cannot be encoded.
 */
public class WriterException extends Exception {
    private final String format;

    public WriterException(String message) {
        super(message);
        this.format = null;
    }

    public WriterException(String message, String format) {
        super(message);
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
