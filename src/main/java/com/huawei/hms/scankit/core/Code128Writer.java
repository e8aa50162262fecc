/*
 * Turns text into a row of Code 128 bars and spaces. encode(String) walks the text, choosing a
 * code set per position through chooseSet. It emits a start or switch symbol whenever the set
 * changes and a data symbol otherwise, adding each symbol's value times its weight to the
 * checksum. It then appends the check symbol and the stop symbol and expands all run widths into a
 * boolean row. The five-argument encode accepts only CODE_128 and leaves the rest to
 * PatternWriter.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Code 128 writer: code set C for runs of four or more digits, A for control characters, B otherwise;
 * mod-103 check symbol.
 */
public final class Code128Writer extends PatternWriter {
    /** The 103 symbol values, the three start symbols (103-105) and the stop (106), as run widths. */
    static final int[][] CODE_PATTERNS = {
        {2, 1, 2, 2, 2, 2}, {2, 2, 2, 1, 2, 2}, {2, 2, 2, 2, 2, 1}, {1, 2, 1, 2, 2, 3}, {1, 2, 1, 3, 2, 2},
        {1, 3, 1, 2, 2, 2}, {1, 2, 2, 2, 1, 3}, {1, 2, 2, 3, 1, 2}, {1, 3, 2, 2, 1, 2}, {2, 2, 1, 2, 1, 3},
        {2, 2, 1, 3, 1, 2}, {2, 3, 1, 2, 1, 2}, {1, 1, 2, 2, 3, 2}, {1, 2, 2, 1, 3, 2}, {1, 2, 2, 2, 3, 1},
        {1, 1, 3, 2, 2, 2}, {1, 2, 3, 1, 2, 2}, {1, 2, 3, 2, 2, 1}, {2, 2, 3, 2, 1, 1}, {2, 2, 1, 1, 3, 2},
        {2, 2, 1, 2, 3, 1}, {2, 1, 3, 2, 1, 2}, {2, 2, 3, 1, 1, 2}, {3, 1, 2, 1, 3, 1}, {3, 1, 1, 2, 2, 2},
        {3, 2, 1, 1, 2, 2}, {3, 2, 1, 2, 2, 1}, {3, 1, 2, 2, 1, 2}, {3, 2, 2, 1, 1, 2}, {3, 2, 2, 2, 1, 1},
        {2, 1, 2, 1, 2, 3}, {2, 1, 2, 3, 2, 1}, {2, 3, 2, 1, 2, 1}, {1, 1, 1, 3, 2, 3}, {1, 3, 1, 1, 2, 3},
        {1, 3, 1, 3, 2, 1}, {1, 1, 2, 3, 1, 3}, {1, 3, 2, 1, 1, 3}, {1, 3, 2, 3, 1, 1}, {2, 1, 1, 3, 1, 3},
        {2, 3, 1, 1, 1, 3}, {2, 3, 1, 3, 1, 1}, {1, 1, 2, 1, 3, 3}, {1, 1, 2, 3, 3, 1}, {1, 3, 2, 1, 3, 1},
        {1, 1, 3, 1, 2, 3}, {1, 1, 3, 3, 2, 1}, {1, 3, 3, 1, 2, 1}, {3, 1, 3, 1, 2, 1}, {2, 1, 1, 3, 3, 1},
        {2, 3, 1, 1, 3, 1}, {2, 1, 3, 1, 1, 3}, {2, 1, 3, 3, 1, 1}, {2, 1, 3, 1, 3, 1}, {3, 1, 1, 1, 2, 3},
        {3, 1, 1, 3, 2, 1}, {3, 3, 1, 1, 2, 1}, {3, 1, 2, 1, 1, 3}, {3, 1, 2, 3, 1, 1}, {3, 3, 2, 1, 1, 1},
        {3, 1, 4, 1, 1, 1}, {2, 2, 1, 4, 1, 1}, {4, 3, 1, 1, 1, 1}, {1, 1, 1, 2, 2, 4}, {1, 1, 1, 4, 2, 2},
        {1, 2, 1, 1, 2, 4}, {1, 2, 1, 4, 2, 1}, {1, 4, 1, 1, 2, 2}, {1, 4, 1, 2, 2, 1}, {1, 1, 2, 2, 1, 4},
        {1, 1, 2, 4, 1, 2}, {1, 2, 2, 1, 1, 4}, {1, 2, 2, 4, 1, 1}, {1, 4, 2, 1, 1, 2}, {1, 4, 2, 2, 1, 1},
        {2, 4, 1, 2, 1, 1}, {2, 2, 1, 1, 1, 4}, {4, 1, 3, 1, 1, 1}, {2, 4, 1, 1, 1, 2}, {1, 3, 4, 1, 1, 1},
        {1, 1, 1, 2, 4, 2}, {1, 2, 1, 1, 4, 2}, {1, 2, 1, 2, 4, 1}, {1, 1, 4, 2, 1, 2}, {1, 2, 4, 1, 1, 2},
        {1, 2, 4, 2, 1, 1}, {4, 1, 1, 2, 1, 2}, {4, 2, 1, 1, 1, 2}, {4, 2, 1, 2, 1, 1}, {2, 1, 2, 1, 4, 1},
        {2, 1, 4, 1, 2, 1}, {4, 1, 2, 1, 2, 1}, {1, 1, 1, 1, 4, 3}, {1, 1, 1, 3, 4, 1}, {1, 3, 1, 1, 4, 1},
        {1, 1, 4, 1, 1, 3}, {1, 1, 4, 3, 1, 1}, {4, 1, 1, 1, 1, 3}, {4, 1, 1, 3, 1, 1}, {1, 1, 3, 1, 4, 1},
        {1, 1, 4, 1, 3, 1}, {3, 1, 1, 1, 4, 1}, {4, 1, 1, 1, 3, 1}, {2, 1, 1, 4, 1, 2}, {2, 1, 1, 2, 1, 4},
        {2, 1, 1, 2, 3, 2}, {2, 3, 3, 1, 1, 1, 2}
    };

    private static final int CODE_START_A = 103;
    private static final int CODE_START_B = 104;
    private static final int CODE_START_C = 105;
    private static final int CODE_CODE_A = 101;
    private static final int CODE_CODE_B = 100;
    private static final int CODE_CODE_C = 99;
    private static final int CODE_STOP = 106;

    /**
     * Returns false when fewer than count characters remain from start, so a digit run cut off by
     * the end of the text does not count.
     */
    private static boolean isDigits(String s, int start, int count) {
        if (start + count > s.length()) {
            return false;
        }
        for (int i = start; i < start + count; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Stays in set C for each further digit pair. Otherwise it picks C for a run of at least four
     * digits, or for exactly two digits that make up the whole text, then A for characters below
     * space and B for everything else. For example, "AB1234" gives B at 0 and 1 and C at 2, while
     * "123" stays in B throughout.
     */
    private static int chooseSet(String s, int pos, int current) {
        if (current == CODE_CODE_C && isDigits(s, pos, 2)) {
            return CODE_CODE_C;
        }
        if (isDigits(s, pos, 4) || (pos + 2 == s.length() && isDigits(s, pos, 2) && current == 0)) {
            return CODE_CODE_C;
        }
        return s.charAt(pos) < ' ' ? CODE_CODE_A : CODE_CODE_B;
    }

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        // Accepts 1 to 80 characters, each in 0..127; anything else throws
        // IllegalArgumentException with no message.
        if (length < 1 || length > 80) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < length; i++) {
            if (contents.charAt(i) > 127) {
                throw new IllegalArgumentException();
            }
        }
        List<int[]> patterns = new ArrayList<>();
        int checkSum = 0;
        int checkWeight = 1;
        int codeSet = 0;
        int position = 0;
        while (position < length) {
            int newCodeSet = chooseSet(contents, position, codeSet);
            int patternIndex;
            // A set change consumes no character. The first change emits start symbol 103, 104 or
            // 105 and later ones the switch value 99, 100 or 101, and the loop then re-reads the
            // same position.
            if (newCodeSet != codeSet) {
                if (codeSet == 0) {
                    patternIndex = newCodeSet == CODE_CODE_A ? CODE_START_A
                        : newCodeSet == CODE_CODE_B ? CODE_START_B : CODE_START_C;
                } else {
                    patternIndex = newCodeSet;
                }
                codeSet = newCodeSet;
            } else {
                char c = contents.charAt(position);
                if (codeSet == CODE_CODE_C) {
                    // Set C packs two digits into one symbol, so "34" becomes value 34 and
                    // position advances by two.
                    patternIndex = Integer.parseInt(contents.substring(position, position + 2));
                    position++;
                } else if (codeSet == CODE_CODE_A) {
                    // Set A maps control characters 0..31 to values 64..95 and other characters to
                    // char minus 32; set B always uses char minus 32, so 'A' (65) becomes 33.
                    patternIndex = c < ' ' ? c + 64 : c - ' ';
                } else {
                    patternIndex = c - ' ';
                }
                position++;
            }
            patterns.add(CODE_PATTERNS[patternIndex]);
            checkSum += patternIndex * checkWeight;
            // The weight stays 1 after the start symbol, so the first data symbol is also weighted
            // 1; from then on each symbol's weight is one more than the last.
            if (position != 0 || patterns.size() > 1) {
                checkWeight++;
            }
        }
        // For "12", start C (105) times 1 plus 12 times 1 gives 117, and 117 % 103 = 14 is the
        // check value.
        patterns.add(CODE_PATTERNS[checkSum % 103]);
        patterns.add(CODE_PATTERNS[CODE_STOP]);
        // Sizes the output as the sum of all run widths. For "12" that is three 11-module symbols
        // plus the 13-module stop, 46 in all.
        int codeWidth = 0;
        for (int[] pattern : patterns) {
            for (int width : pattern) {
                codeWidth += width;
            }
        }
        boolean[] result = new boolean[codeWidth];
        int pos = 0;
        for (int[] pattern : patterns) {
            pos += appendPattern(result, pos, pattern, true);
        }
        return result;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.CODE_128) {
            throw new IllegalArgumentException();
        }
        return super.encode(contents, format, width, height, hints);
    }
}
