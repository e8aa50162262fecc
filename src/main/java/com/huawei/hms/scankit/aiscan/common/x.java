/*
 * Subclass of ScanFrame that adds one-letter getters. Each one returns what the matching ScanFrame
 * getter returns: the text, the format, the raw bytes or the result points.
 */
package com.huawei.hms.scankit.aiscan.common;

/**
 * {@link ScanFrame} under its short name.
 */
public class x extends ScanFrame {
    public x(String text, byte[] rawBytes, ScanPoint[] points, BarcodeFormat format) {
        super(text, rawBytes, points, format);
    }

    public String i() {
        return getText();
    }

    public BarcodeFormat b() {
        return getFormat();
    }

    public byte[] g() {
        return getRawBytes();
    }

    public ScanPoint[] h() {
        return getResultPoints();
    }
}
