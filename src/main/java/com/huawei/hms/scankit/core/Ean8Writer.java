/*
 * Builds the module row for an EAN-8 barcode and restricts the generic one-dimensional writer to
 * that format. The string method takes 7 digits plus a computed check digit, or 8 digits whose
 * last is a valid check digit, and turns them into bars via Ean8Utils patterns. The matrix method
 * rejects every other format and hands the rest to the superclass, which calls back into the
 * string method.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.FormatException;

import java.util.Map;

public final class Ean8Writer extends OneDWriter {

    @Override
    public boolean[] encode(String contents) {
        String digits;
        int length = contents.length();
        // Seven digits get a check digit appended; eight must already end in a valid one. Any
        // other length is rejected with the length appended to the message.
        if (length == 7) {
            try {
                digits = contents + Ean8Utils.computeChecksum(contents);
            } catch (FormatException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (length == 8) {
            try {
                if (Ean8Utils.isChecksumValid((CharSequence) contents)) {
                    digits = contents;
                } else {
                    throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
                }
            } catch (FormatException e) {
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
            }
        } else {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + length);
        }
        // The 67 modules are the EAN-8 layout: guard 3, four left digits 7 each, middle guard 5,
        // four right digits 7 each, guard 3.
        boolean[] result = new boolean[67];
        int pos = PatternWriter.appendPattern(result, 0, Ean8Utils.GUARD_PATTERN, true) + 0;
        for (int i = 0; i <= 3; i++) {
            pos += PatternWriter.appendPattern(result, pos, Ean8Utils.DIGIT_PATTERNS[Character.digit(digits.charAt(i), 10)], false);
        }
        int pos2 = pos + PatternWriter.appendPattern(result, pos, Ean8Utils.MIDDLE_PATTERN, false);
        // The right half passes the opposite flag to the left half, as EAN-8 right-hand digits use
        // the colour-inverted form of the same digit patterns.
        for (int i = 4; i <= 7; i++) {
            pos2 += PatternWriter.appendPattern(result, pos2, Ean8Utils.DIGIT_PATTERNS[Character.digit(digits.charAt(i), 10)], true);
        }
        PatternWriter.appendPattern(result, pos2, Ean8Utils.GUARD_PATTERN, true);
        return result;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (barcodeFormat == BarcodeFormat.EAN_8) {
            return super.encode(contents, barcodeFormat, width, height, hints);
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + barcodeFormat);
    }
}
