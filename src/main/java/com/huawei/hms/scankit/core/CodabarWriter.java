/*
 * Turns a text into the module pattern of a Codabar barcode, one boolean per module, with true for
 * a bar. encode first settles the guard characters, wrapping the text in A when it has none. It
 * then sizes the output from the middle characters. Finally it writes each character's seven
 * elements from the bit patterns in CodabarReader.ALPHABET and PATTERNS, leaving one space module
 * between characters.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

public final class CodabarWriter extends PatternWriter {
    private static final char[] START_STOP;
    private static final char[] ALT_CHARS;
    private static final char[] EXTRA_CHARS;
    private static final char DEFAULT_GUARD;

    static {
        START_STOP = new char[]{'A', 'B', 'C', 'D'};
        ALT_CHARS = new char[]{'T', 'N', '*', 'E'};
        EXTRA_CHARS = new char[]{'/', ':', '+', '.'};
        DEFAULT_GUARD = START_STOP[0];
    }

    @Override
    public boolean[] encode(String content) {
        String detailInfo;
        // Text shorter than two characters cannot carry both guards, so it is wrapped: "" becomes
        // "AA" and "5" becomes "A5A"; a lone letter such as "B" becomes "ABA" and then fails the
        // middle-character check below.
        if (content.length() < 2) {
            detailInfo = DEFAULT_GUARD + content + DEFAULT_GUARD;
        } else {
            char start = Character.toUpperCase(content.charAt(0));
            char end = Character.toUpperCase(content.charAt(content.length() - 1));
            boolean startsWithStandardGuard = CodabarReader.containsChar(START_STOP, start);
            boolean endsWithStandardGuard = CodabarReader.containsChar(START_STOP, end);
            boolean startsWithAltGuard = CodabarReader.containsChar(ALT_CHARS, start);
            boolean endsWithAltGuard = CodabarReader.containsChar(ALT_CHARS, end);
            String message = StringDecoder.decodeString("").intern();
            // Guards must match in kind, ignoring case: a text opening with A-D must close with
            // A-D, and one opening with T, N, * or E must close with one of those. A closing guard
            // with no opening one is rejected.
            if (startsWithStandardGuard) {
                if (!endsWithStandardGuard) {
                    throw new IllegalArgumentException(message);
                }
                detailInfo = content;
            } else if (startsWithAltGuard) {
                if (!endsWithAltGuard) {
                    throw new IllegalArgumentException(message);
                }
                detailInfo = content;
            } else if (endsWithStandardGuard || endsWithAltGuard) {
                throw new IllegalArgumentException(message);
            } else {
                detailInfo = DEFAULT_GUARD + content + DEFAULT_GUARD;
            }
        }
        // The two guards take 10 modules each; digits, '-' and '$' take 9, and EXTRA_CHARS take
        // 10. For "123", wrapped as "A123A", this gives 20 + 3*9 = 47, and the 4 gaps between
        // characters make 51.
        int resultLength = 20;
        for (int i = 1; i < detailInfo.length() - 1; i++) {
            if (Character.isDigit(detailInfo.charAt(i)) || detailInfo.charAt(i) == '-' || detailInfo.charAt(i) == '$') {
                resultLength += 9;
            } else if (CodabarReader.containsChar(EXTRA_CHARS, detailInfo.charAt(i))) {
                resultLength += 10;
            } else {
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + detailInfo.charAt(i) + "");
            }
        }
        boolean[] result = new boolean[resultLength + (detailInfo.length() - 1)];
        for (int index = 0, pos = 0; index < detailInfo.length(); index++) {
            char c = Character.toUpperCase(detailInfo.charAt(index));
            // Alternate guards are mapped onto A-D before the pattern lookup.
            if (index == 0 || index == detailInfo.length() - 1) {
                switch (c) {
                    case 'T':
                        c = 'A';
                        break;
                    case 'N':
                        c = 'B';
                        break;
                    case 'E':
                        c = 'D';
                        break;
                    case '*':
                        c = 'C';
                        break;
                }
            }
            // Stays 0 if c is not in ALPHABET, which writes seven narrow elements.
            int code = 0;
            for (int j = 0; j < CodabarReader.ALPHABET.length; j++) {
                if (c == CodabarReader.ALPHABET[j]) {
                    code = CodabarReader.PATTERNS[j];
                    break;
                }
            }
            boolean color = true;
            int k = 0;
            int repeat = 0;
            // Walks the seven elements from bit 6 down to bit 0, starting with a bar and
            // alternating; repeat lets a set bit write its element twice before moving on.
            while (k < 7) {
                result[pos] = color;
                pos++;
                // a set bit makes the current bar or space two modules wide
                if (((code >> (6 - k)) & 1) != 0 && repeat != 1) {
                    repeat++;
                    continue;
                }
                color = !color;
                k++;
                repeat = 0;
            }
            if (index < detailInfo.length() - 1) {
                result[pos] = false;
                pos++;
            }
        }
        return result;
    }
}
