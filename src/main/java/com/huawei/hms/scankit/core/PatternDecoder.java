/*
 * Turns text into a string of codeword characters, one char per codeword, switching among six
 * encoding modes along the way. encode passes a shared context to the encoder for the current
 * mode, and an encoder may request a switch, which encode adopts before the next pass.
 * chooseCodeSet is the cost-based look-ahead that picks the mode packing the coming characters
 * best, and the character-class helpers feed its per-mode costs. When the input is used up, the
 * codewords are padded to the data capacity of the chosen symbol size.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.Arrays;

public final class PatternDecoder {
    /**
     * Scrambles a padding codeword by its 1-based position. The offset is 149*position mod 253
     * plus 1, and any sum above 254 wraps by subtracting 254. For example, 129 at position 3 gets
     * offset 447 mod 253 + 1 = 195, which gives a sum of 324 and a result of 70.
     */
    private static char shiftChar(char c, int position) {
        int pseudoRandom = 149 * position % 253 + 1;
        int shifted = c + pseudoRandom;
        if (shifted > 254) {
            return (char)(shifted - 254);
        }
        return (char)shifted;
    }

    /**
     * Counts consecutive digits from startPos. It returns 0 when startPos is at or past the end or
     * the first char is not a digit. For "ab123x" from position 2 the result is 3.
     */
    public static int countLeadingDigits(CharSequence charSequence, int startPos) {
        int length = charSequence.length();
        int count = 0;
        if (startPos < length) {
            char c = charSequence.charAt(startPos);
            while (PatternDecoder.isDigit(c) && startPos < length) {
                ++count;
                if (++startPos >= length) continue;
                c = charSequence.charAt(startPos);
            }
        }
        return count;
    }

    /**
     * Estimates, for each of the six modes, the cost of encoding the text from startPos, and
     * returns the mode to use next. When nothing is left, currentMode is returned unchanged. Costs
     * are fractions of a codeword per char and are compared only after rounding up.
     */
    static int chooseCodeSet(CharSequence charSequence, int startPos, int currentMode) {
        int length = charSequence.length();
        if (startPos >= length) {
            return currentMode;
        }
        float[] charCounts;
        // In mode 0, staying costs nothing and every other mode starts at the cost of one switch.
        // From any other mode, staying costs nothing, mode 0 starts at 1, modes 1 to 4 start at 2
        // and mode 5 starts at 2.25.
        if (currentMode == 0) {
            charCounts = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f};
        } else {
            charCounts = new float[]{1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f};
            charCounts[currentMode] = 0.0f;
        }
        int charsProcessed = 0;
        do {
            int position = startPos + charsProcessed;
            // When input runs out before a decision, the lowest rounded cost wins. Mode 0 takes
            // any tie it is part of, then a sole minimum in mode 5, 4, 2 or 3 wins in that order,
            // and mode 1 is the fallback.
            if (position == charSequence.length()) {
                boolean valid;
                byte[] mins = new byte[6];
                int[] intCharCounts = new int[6];
                int min = PatternDecoder.findMinCosts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                int minCount = PatternDecoder.sumCounts(mins);
                try {
                    valid = ArrayUtil.isIndexValid(intCharCounts, 0);
                    if (valid && intCharCounts[0] == min) {
                        return 0;
                    }
                }
                catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                    throw arrayIndexOutOfBoundsException;
                }
                if (minCount == 1 && ArrayUtil.isIndexValid(mins, 5) && mins[5] > 0) {
                    return 5;
                }
                if (minCount == 1 && ArrayUtil.isIndexValid(mins, 4) && mins[4] > 0) {
                    return 4;
                }
                if (minCount == 1 && ArrayUtil.isIndexValid(mins, 2) && mins[2] > 0) {
                    return 2;
                }
                if (minCount == 1 && ArrayUtil.isIndexValid(mins, 3) && mins[3] > 0) {
                    return 3;
                }
                return 1;
            }
            char c = charSequence.charAt(position);
            ++charsProcessed;
            if (PatternDecoder.isDigit(c)) {
                // Mode 0 packs two digits per codeword, so each digit costs 0.5. Any other char
                // first rounds the running cost up to a whole codeword, then adds 2 for chars 128
                // to 255 and 1 for the rest.
                charCounts[0] = charCounts[0] + 0.5f;
            } else if (PatternDecoder.isExtendedLatin(c)) {
                charCounts[0] = (float)Math.ceil(charCounts[0]);
                charCounts[0] = charCounts[0] + 2.0f;
            } else {
                charCounts[0] = (float)Math.ceil(charCounts[0]);
                charCounts[0] = charCounts[0] + 1.0f;
            }
            if (1 < charCounts.length) {
                // Modes 1 to 3 fit three chars in two codewords, so a char in the mode's own set
                // costs 2/3. Chars outside the set cost more, and chars 128 to 255 cost the most.
                if (PatternDecoder.isUpperOrDigitOrSpace(c)) {
                    charCounts[1] = charCounts[1] + 0.6666667f;
                } else if (PatternDecoder.isExtendedLatin(c)) {
                    charCounts[1] = charCounts[1] + 2.6666667f;
                } else {
                    charCounts[1] = charCounts[1] + 1.3333334f;
                }
            }
            if (2 < charCounts.length) {
                if (PatternDecoder.isLowerOrDigitOrSpace(c)) {
                    charCounts[2] = charCounts[2] + 0.6666667f;
                } else if (PatternDecoder.isExtendedLatin(c)) {
                    charCounts[2] = charCounts[2] + 2.6666667f;
                } else {
                    charCounts[2] = charCounts[2] + 1.3333334f;
                }
            }
            if (3 < charCounts.length) {
                if (PatternDecoder.isAlnumOrSpecial(c)) {
                    charCounts[3] = charCounts[3] + 0.6666667f;
                } else if (PatternDecoder.isExtendedLatin(c)) {
                    charCounts[3] = charCounts[3] + 4.3333335f;
                } else {
                    charCounts[3] = charCounts[3] + 3.3333333f;
                }
            }
            if (4 < charCounts.length) {
                if (PatternDecoder.isPrintableAscii(c)) {
                    // Mode 4 charges 3/4 for chars from space to '^', which means four chars fit
                    // in three codewords.
                    charCounts[4] = charCounts[4] + 0.75f;
                } else if (PatternDecoder.isExtendedLatin(c)) {
                    charCounts[4] = charCounts[4] + 4.25f;
                } else {
                    charCounts[4] = charCounts[4] + 3.25f;
                }
            }
            if (5 < charCounts.length) {
                // isReserved returns false for every char, so mode 5 grows by exactly 1 per char.
                if (PatternDecoder.isReserved(c)) {
                    charCounts[5] = charCounts[5] + 4.0f;
                } else {
                    charCounts[5] = charCounts[5] + 1.0f;
                }
            }
            // No decision is taken before four chars are costed. For example, from mode 0 with
            // "1234", mode 0 reaches 2, mode 1 reaches 1 + 4*2/3, rounded up to 4, and mode 5
            // reaches 5.25, rounded up to 6. Mode 0 is then strictly cheapest, so 0 is returned.
            if (charsProcessed < 4) continue;
            int[] intCharCounts = new int[6];
            byte[] mins = new byte[6];
            PatternDecoder.findMinCosts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
            int minCount = PatternDecoder.sumCounts(mins);
            try {
                if (intCharCounts[0] >= intCharCounts[5] || intCharCounts[0] >= intCharCounts[1] || intCharCounts[0] >= intCharCounts[2] || intCharCounts[0] >= intCharCounts[3] || intCharCounts[0] >= intCharCounts[4]) {
                    // Mode 0 was not strictly cheapest. Mode 5 wins if it beats mode 0 or if none
                    // of modes 1 to 4 shares the minimum, and otherwise a sole minimum in mode 4,
                    // 2 or 3 wins.
                    if (intCharCounts[5] < intCharCounts[0] || mins[1] + mins[2] + mins[3] + mins[4] == 0) {
                        return 5;
                    }
                    if (minCount == 1 && mins[4] > 0) {
                        return 4;
                    }
                    if (minCount == 1 && mins[2] > 0) {
                        return 2;
                    }
                    if (minCount == 1 && mins[3] > 0) {
                        return 3;
                    }
                    // Mode 1 is considered only when its cost plus one stays below modes 0, 5, 4
                    // and 2. Otherwise another char is costed, and a tie with mode 3 is settled by
                    // the scan below.
                    if (intCharCounts[1] + 1 >= intCharCounts[0] || intCharCounts[1] + 1 >= intCharCounts[5] || intCharCounts[1] + 1 >= intCharCounts[4] || intCharCounts[1] + 1 >= intCharCounts[2]) continue;
                    if (intCharCounts[1] < intCharCounts[3]) {
                        return 1;
                    }
                    if (intCharCounts[1] != intCharCounts[3]) continue;
                    // Look ahead to decide between the two modes that tie
                    int index = startPos + charsProcessed + 1;
                    // The scan returns 3 as soon as it meets a '\r', '*' or '>'. It stops at the
                    // first char outside mode 3's set, and mode 1 is then returned.
                    while (index < charSequence.length()) {
                        char next = charSequence.charAt(index);
                        if (PatternDecoder.isSpecialTerminator(next)) {
                            return 3;
                        }
                        if (!PatternDecoder.isAlnumOrSpecial(next)) break;
                        ++index;
                    }
                    return 1;
                }
                return 0;
            }
            catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                throw arrayIndexOutOfBoundsException;
            }
        } while (true);
    }

    private static int sumCounts(byte[] counts) {
        int sum = 0;
        for (int i = 0; i < 6; ++i) {
            sum += counts[i];
        }
        return sum;
    }

    /**
     * Rounds each cost up into intCharCounts and marks in mins every mode equal to the lowest
     * value, clearing earlier marks whenever a lower value appears, then returns that lowest
     * value. For rounded costs 3,4,3,5,5,6 it returns 3 with mins 1,0,1,0,0,0, and sumCounts then
     * gives 2.
     */
    private static int findMinCosts(float[] charCounts, int[] intCharCounts, int min, byte[] mins) {
        Arrays.fill(mins, (byte)0);
        for (int i = 0; i < 6; ++i) {
            intCharCounts[i] = (int)Math.ceil(charCounts[i]);
            int current = intCharCounts[i];
            if (min > current) {
                Arrays.fill(mins, (byte)0);
                min = current;
            }
            if (min != current) continue;
            mins[i] = (byte)(mins[i] + 1);
        }
        return min;
    }

    /**
     * minPoint and maxPoint bound the symbol size the context may choose. The result holds one
     * char per codeword and is already padded to that symbol's data capacity.
     */
    public static String encode(String text, CharsetEncoding charsetEncoding, SymbolSize minPoint, SymbolSize maxPoint) {
        Encoder[] encoders = new Encoder[6];
        int encodingMode = 0;
        encoders[0] = new NumericEncoder();
        encoders[1] = new TextEncoder();
        encoders[2] = new LowercaseTextEncoder();
        encoders[3] = new TerminatedTextEncoder();
        encoders[4] = new PackedTextEncoder();
        encoders[5] = new Base256Encoder();
        EncoderContext context = new EncoderContext(text);
        context.setEncoding(charsetEncoding);
        context.setShapes(minPoint, maxPoint);
        boolean hasFirstPrefix = text.startsWith(StringDecoder.decodeString("").intern());
        String suffix = StringDecoder.decodeString("").intern();
        // Text that starts with one of two prefixes and ends with the shared suffix gets a single
        // marker codeword instead. The first 7 chars are skipped, and setSkipAtEnd leaves out the
        // last 2.
        if (hasFirstPrefix && text.endsWith(suffix)) {
            context.appendChar('\u00ec');
            context.setSkipAtEnd(2);
            context.position += 7;
        } else if (text.startsWith(StringDecoder.decodeString("").intern()) && text.endsWith(suffix)) {
            context.appendChar('\u00ed');
            context.setSkipAtEnd(2);
            context.position += 7;
        }
        // Each pass lets the current encoder consume input. A non-negative new encoding is a
        // switch request, which is adopted and then cleared so that it is not applied twice.
        while (context.hasMoreChars()) {
            if (encodingMode >= 0 && encodingMode < 6) {
                encoders[encodingMode].encode(context);
            }
            if (context.getNewEncoding() < 0) continue;
            encodingMode = context.getNewEncoding();
            context.clearNewEncoding();
        }
        int codewordCount = context.getCodewordCount();
        context.updateSymbolInfoToCodewords();
        int capacity = context.getSymbolInfo().getDataCapacity();
        // When room is left and the final mode is not 0, 4 or 5, a 254 codeword is appended before
        // the padding.
        if (codewordCount < capacity && encodingMode != 0 && encodingMode != 5 && encodingMode != 4) {
            context.appendChar('\u00fe');
        }
        StringBuilder codewords = context.getCodewords();
        // The first pad codeword is 129 unchanged. Each later pad is 129 scrambled by shiftChar
        // with that pad's 1-based position.
        if (codewords.length() < capacity) {
            codewords.append('\u0081');
        }
        while (codewords.length() < capacity) {
            codewords.append(PatternDecoder.shiftChar('\u0081', codewords.length() + 1));
        }
        return context.getCodewords().toString();
    }

    /**
     * Always throws an IllegalArgumentException whose message holds the char and its hex code
     * padded to four places. For 0xe9, the hex is "e9", so two padding chars are taken from the
     * prefix string.
     */
    static void throwInvalidChar(char c) {
        try {
            String hex = Integer.toHexString(c);
            int padding = 4 - hex.length();
            StringBuilder hexBuilder = new StringBuilder();
            hexBuilder.append(StringDecoder.decodeString("").intern().substring(0, padding));
            hexBuilder.append(hex);
            String paddedHex = hexBuilder.toString();
            StringBuilder builder = new StringBuilder();
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(c);
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(paddedHex);
            builder.append(')');
            String message = builder.toString();
            throw new IllegalArgumentException(message);
        }
        catch (Exception exception) {
            throw exception;
        }
    }

    static boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    static boolean isExtendedLatin(char c) {
        // These are chars 128 to 255, which modes 0 to 4 charge the most.
        if (c >= '\u0080' && c <= '\u00ff') {
            return true;
        }
        return false;
    }

    private static boolean isUpperOrDigitOrSpace(char c) {
        if (c != ' ' && (c < '0' || c > '9') && (c < 'A' || c > 'Z')) {
            return false;
        }
        return true;
    }

    private static boolean isPrintableAscii(char c) {
        if (c >= ' ' && c <= '^') {
            return true;
        }
        return false;
    }

    private static boolean isLowerOrDigitOrSpace(char c) {
        if (c != ' ' && (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
            return false;
        }
        return true;
    }

    private static boolean isAlnumOrSpecial(char c) {
        // This is mode 3's set: '\r', '*', '>', space, digits and capital letters.
        if (PatternDecoder.isSpecialTerminator(c) || c == ' ' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z') {
            return true;
        }
        return false;
    }

    private static boolean isReserved(char c) {
        return false;
    }

    private static boolean isSpecialTerminator(char c) {
        if (c != '\r' && c != '*' && c != '>') {
            return false;
        }
        return true;
    }
}
