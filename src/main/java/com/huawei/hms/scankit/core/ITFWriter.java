/*
 * Checks that the contents are an even number of digits, at most 80, then writes the start
 * pattern, each digit pair and the end pattern into a boolean module array through appendPattern.
 * The BitMatrix overload accepts only BarcodeFormat.ITF and passes everything else to the
 * superclass.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

/**
 * Interleaved 2 of 5 writer: digit pairs, the first as bars and the second as spaces.
 */
public final class ITFWriter extends PatternWriter {
    private static final int[] START_PATTERN = {1, 1, 1, 1};
    private static final int[] END_PATTERN = {3, 1, 1};
    private static final int[][] PATTERNS = {
        {1, 1, 3, 3, 1}, {3, 1, 1, 1, 3}, {1, 3, 1, 1, 3}, {3, 3, 1, 1, 1}, {1, 1, 3, 1, 3},
        {3, 1, 3, 1, 1}, {1, 3, 3, 1, 1}, {1, 1, 1, 3, 3}, {3, 1, 1, 3, 1}, {1, 3, 1, 3, 1}
    };

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        if (length % 2 != 0 || length > 80) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(contents.charAt(i))) {
                throw new IllegalArgumentException();
            }
        }
        // Start and end patterns take 4 + 5 = 9 modules, and every digit's widths sum to 9, so
        // "1234" needs 9 + 36 = 45.
        boolean[] result = new boolean[9 + 9 * length];
        int pos = appendPattern(result, 0, START_PATTERN, true);
        for (int i = 0; i < length; i += 2) {
            int one = Character.digit(contents.charAt(i), 10);
            int two = Character.digit(contents.charAt(i + 1), 10);
            int[] encoding = new int[10];
            // The first digit's widths fill even indices and the second digit's fill odd ones, so
            // with the pattern starting on a bar the first digit forms the bars and the second the
            // spaces.
            for (int j = 0; j < 5; j++) {
                encoding[2 * j] = PATTERNS[one][j];
                encoding[2 * j + 1] = PATTERNS[two][j];
            }
            pos += appendPattern(result, pos, encoding, true);
        }
        appendPattern(result, pos, END_PATTERN, true);
        return result;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.ITF) {
            throw new IllegalArgumentException();
        }
        return super.encode(contents, format, width, height, hints);
    }
}
