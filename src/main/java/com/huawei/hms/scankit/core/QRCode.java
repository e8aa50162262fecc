package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

/**
 * This object encapsulates the errorCorrectionLevel, version number, data mode, mask pattern and matrix
 * generated as part of the QR Code encoding process.
 * It does not do any encoding itself.
 * It is simply a carrier for the result of the encoding process
 */
public final class QRCode {
    private Mode mode;
    private ErrorCorrectionLevel ecLevel;
    private Version version;
    private int maskPattern = -1;
    private ByteMatrix matrix;

    public static boolean isValidMaskPattern(int maskPattern) {
        return maskPattern >= 0 && maskPattern < 8;
    }

    public QRCode() {
    }

    public ByteMatrix getMatrix() {
        return matrix;
    }

    public void setMatrix(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public void setECLevel(ErrorCorrectionLevel ecLevel) {
        this.ecLevel = ecLevel;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setMaskPattern(int maskPattern) {
        this.maskPattern = maskPattern;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(200);
        result.append(StringDecoder.decodeString("").intern());
        result.append(StringDecoder.decodeString("").intern());
        result.append(mode);
        result.append(StringDecoder.decodeString("").intern());
        result.append(ecLevel);
        result.append(StringDecoder.decodeString("").intern());
        result.append(version);
        result.append(StringDecoder.decodeString("").intern());
        result.append(maskPattern);
        result.append(StringDecoder.decodeString("").intern());
        return result.toString();
    }

}
