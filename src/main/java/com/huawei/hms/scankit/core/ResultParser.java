/*
 * Turns a decoded frame into a typed scan result: parse forwards to parseResult, and the base
 * parseResult returns null, so each subclass supplies the parsing for its own kind of text. The
 * static helpers are shared by those subclasses: they read the frame text without a leading
 * byte-order mark, map a barcode format to a scan-type constant, round corner points to pixels,
 * strip backslash escapes and remove whitespace from URI text. Several helpers are aliases that
 * forward to one implementation, so changing getRawText, convertFormat, convertPoints, decodeValue
 * or normalizeText changes each of its aliases too.
 */
package com.huawei.hms.scankit.core;

import android.graphics.Point;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

/**
 * Base of the parsers that turn decoded text into a typed {@link HmsScan}, and the helpers they share.
 */
public abstract class ResultParser {
    /**
     * The typed result, or null when the text is not of this parser's kind.
     */
    public HmsScan parse(ScanFrame frame) {
        // Forwarding here means a subclass that overrides only parseResult is reached through
        // parse as well.
        return parseResult(frame);
    }

    /**
     * The default for text no subclass handles: null tells the caller that this parser does not
     * recognise the frame.
     */
    public HmsScan parseResult(ScanFrame frame) {
        return null;
    }

    /**
     * The decoded text without a leading byte-order mark; never null.
     */
    public static String getRawText(ScanFrame frame) {
        // A null frame and a frame whose text is null both end as the empty string, so callers
        // never need a null check.
        String text = frame == null ? null : frame.getText();
        if (text == null) {
            return "";
        }
        return text.startsWith("\ufeff") ? text.substring(1) : text;
    }

    /**
     * extractText, toText and getResultText all return exactly what getRawText returns.
     */
    public static String extractText(ScanFrame frame) {
        return getRawText(frame);
    }

    public static String toText(ScanFrame frame) {
        return getRawText(frame);
    }

    public static String getResultText(ScanFrame frame) {
        return getRawText(frame);
    }

    /**
     * The scan type of a barcode format.
     */
    public static int convertFormat(BarcodeFormat format) {
        // Null, and any format without a case below, map to FORMAT_UNKNOWN instead of throwing.
        if (format == null) {
            return HmsScanBase.FORMAT_UNKNOWN;
        }
        switch (format) {
            case AZTEC:
                return HmsScanBase.AZTEC_SCAN_TYPE;
            case CODABAR:
                return HmsScanBase.CODABAR_SCAN_TYPE;
            case CODE_39:
                return HmsScanBase.CODE39_SCAN_TYPE;
            case CODE_93:
                return HmsScanBase.CODE93_SCAN_TYPE;
            case CODE_128:
                return HmsScanBase.CODE128_SCAN_TYPE;
            case DATA_MATRIX:
                return HmsScanBase.DATAMATRIX_SCAN_TYPE;
            case EAN_8:
                return HmsScanBase.EAN8_SCAN_TYPE;
            case EAN_13:
                return HmsScanBase.EAN13_SCAN_TYPE;
            case ITF:
                return HmsScanBase.ITF14_SCAN_TYPE;
            case PDF_417:
                return HmsScanBase.PDF417_SCAN_TYPE;
            case QR_CODE:
                return HmsScanBase.QRCODE_SCAN_TYPE;
            case UPC_A:
                return HmsScanBase.UPCCODE_A_SCAN_TYPE;
            case UPC_E:
                return HmsScanBase.UPCCODE_E_SCAN_TYPE;
            default:
                return HmsScanBase.FORMAT_UNKNOWN;
        }
    }

    public static int toScanType(BarcodeFormat format) {
        return convertFormat(format);
    }

    public static int getScanType(BarcodeFormat format) {
        return convertFormat(format);
    }

    /**
     * The result points rounded to pixels.
     */
    public static Point[] convertPoints(ScanPoint[] points) {
        // A null array gives an empty array, not null.
        if (points == null) {
            return new Point[0];
        }
        // The output has the same length and order as the input, and a null input point leaves a
        // null entry in the same slot.
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) {
                // Math.round rounds each coordinate half up, so a point at (2.5, 3.4) becomes (3,
                // 3).
                result[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
        }
        return result;
    }

    public static Point[] toCornerPoints(ScanPoint[] points) {
        return convertPoints(points);
    }

    /**
     * Removes backslash escapes (a backslash keeps the character after it).
     */
    public static String decodeValue(String value) {
        // Null, and strings without a backslash, are returned as they are, with no copy made.
        if (value == null || value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        boolean escaped = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash is dropped and sets escaped, so the next character is copied whatever it
            // is: a, backslash, backslash, b gives a, backslash, b, and a lone backslash at the
            // end is simply dropped.
            if (escaped || c != '\\') {
                sb.append(c);
                escaped = false;
            } else {
                escaped = true;
            }
        }
        return sb.toString();
    }

    public static String unescapeValue(String value) {
        return decodeValue(value);
    }

    /**
     * Trims a URI and drops the whitespace inside it; null gives "".
     */
    public static String normalizeText(String value) {
        // Null maps to the empty string rather than null.
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        // After trimming, every character that Character.isWhitespace accepts is removed,
        // including inner ones, so " x y z " becomes "xyz".
        String trimmed = value.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            if (!Character.isWhitespace(trimmed.charAt(i))) {
                sb.append(trimmed.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String normalizeUrl(String value) {
        return normalizeText(value);
    }
}
