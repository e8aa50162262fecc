package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

/**
 * Options for building a barcode bitmap; the defaults mean "not set".
 */
public class HmsBuildBitmapOption {
    public int margin = 1;
    public int bimapColor = -1;
    public int bitmapBackgroundColor = -1;
    public Bitmap logoBitmap;
    public ErrorCorrectionLevel QRErrorCorrection;

    /**
     * QR error-correction levels.
     */
    public enum ErrorCorrectionLevel {
        L("L"), M("M"), Q("Q"), H("H");

        public final String value;

        ErrorCorrectionLevel(String value) {
            this.value = value;
        }
    }
}
