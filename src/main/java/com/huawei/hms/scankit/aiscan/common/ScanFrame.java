/*
 * Holds one decode result. The text, the raw bytes and the format are fixed, but the points can be
 * replaced or cleared after construction. Two getters exist for the format and two for the points,
 * and each pair returns the same field.
 */
package com.huawei.hms.scankit.aiscan.common;

/**
 * One decode result: text, raw bytes, points and format.
 */
public class ScanFrame {
    private final String text;
    private final byte[] rawBytes;
    /**
     * The field is not final so that setCorners and clear can change it. After clear it is null,
     * so callers of getResultPoints or getCorners must handle null.
     */
    private ScanPoint[] resultPoints;
    private final BarcodeFormat format;

    public ScanFrame(String text, byte[] rawBytes, ScanPoint[] resultPoints, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public BarcodeFormat getFormat() {
        return format;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }

    public ScanPoint[] getResultPoints() {
        return resultPoints;
    }

    public ScanPoint[] getCorners() {
        return resultPoints;
    }

    public void setCorners(ScanPoint[] points) {
        this.resultPoints = points;
    }

    public void clear() {
        this.resultPoints = null;
    }

    /**
     * Returns the text alone, so the result is null when the text is null.
     */
    @Override
    public String toString() {
        return text;
    }
}
