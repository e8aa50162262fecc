/*
 * Writes UPC-E bars. A 7-digit input gets a check digit computed over its UPC-A expansion, and an
 * 8-digit input must already carry a valid one. expansionTable[number system][check digit] gives a
 * 6-bit mask that picks the pattern set of each of the six middle digits. These are laid out
 * between the guard and the 6-module end pattern in a 51-module array.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.FormatException;

import java.util.Map;

/**
 * UPC-E writer: number system 0 or 1, six digits whose L/G parity carries the check digit; 51 modules.
 */
public final class UpcEWriter extends OneDWriter {
    private static final int[] END_PATTERN = {1, 1, 1, 1, 1, 1};

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        if (length == 7) {
            try {
                // The check digit is computed on the expanded UPC-A form, not on the seven UPC-E
                // digits.
                contents += Ean8Utils.computeChecksum(UpcEReader.expandUpcE(contents));
            } catch (FormatException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (length == 8) {
            try {
                if (!Ean8Utils.isChecksumValid(UpcEReader.expandUpcE(contents))) {
                    throw new IllegalArgumentException();
                }
            } catch (FormatException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            throw new IllegalArgumentException();
        }
        // Character.digit gives -1 for a non-digit, so that case is rejected here too.
        int firstDigit = Character.digit(contents.charAt(0), 10);
        if (firstDigit != 0 && firstDigit != 1) {
            throw new IllegalArgumentException();
        }
        // Index 7 always holds the check digit, whether it was appended or given.
        int checkDigit = Character.digit(contents.charAt(7), 10);
        int parities = UpcEReader.expansionTable[firstDigit][checkDigit];
        boolean[] result = new boolean[51];
        int pos = PatternWriter.appendPattern(result, 0, Ean8Utils.GUARD_PATTERN, true);
        for (int i = 1; i <= 6; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            // Digit i reads bit 6−i, from bit 5 for the first digit to bit 0 for the sixth. A set
            // bit moves the digit to patterns 10..19, so a 5 uses digitPatterns[15].
            if (((parities >> (6 - i)) & 1) == 1) {
                digit += 10;
            }
            // appendPattern returns the width it wrote, and pos adds these widths up to the next
            // free module.
            pos += PatternWriter.appendPattern(result, pos, Ean8Utils.digitPatterns[digit], false);
        }
        PatternWriter.appendPattern(result, pos, END_PATTERN, false);
        return result;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        // Any format other than UPC_E is rejected before the parent's sizing and rendering.
        if (format != BarcodeFormat.UPC_E) {
            throw new IllegalArgumentException();
        }
        return super.encode(contents, format, width, height, hints);
    }
}
