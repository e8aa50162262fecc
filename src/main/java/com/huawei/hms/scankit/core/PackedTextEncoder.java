/*
 * Encodes characters from an EncoderContext in a packed 6-bit mode. appendChar maps each character
 * to a value from 0 to 63, and decodeGroup packs every four values into three output characters.
 * encode keeps packing while input remains and PatternDecoder.chooseCodeSet still picks this mode.
 * encodeRemainder then handles the last buffered values and switches the context back to encoding
 * 0.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

final class PackedTextEncoder implements Encoder {
    // Packs up to four 6-bit values into up to three bytes
    private static String decodeGroup(CharSequence charSequence, int i) {
        int length = charSequence.length() - i;
        if (length != 0) {
            char charAt = charSequence.charAt(i);
            char charAt2 = length >= 2 ? charSequence.charAt(i + 1) : 0;
            int i2 = (length >= 3 ? charSequence.charAt(i + 2) : 0) << 6;
            char charAt3 = length >= 4 ? charSequence.charAt(i + 3) : 0;
            // For the values 1, 2, 3 and 4 the sum is 262144 + 8192 + 192 + 4 = 270532, which
            // splits into the bytes 4, 32 and 196.
            int i3 = (charAt << 18) + (charAt2 << 12) + i2 + charAt3;
            char s1 = ((char) (i3 >> 16 & 255));
            char s2 = ((char) (i3 >> 8 & 255));
            char s3 = ((char) (i3 & 255));
            StringBuilder sb = new StringBuilder(3);
            sb.append(s1);
            // Fewer input values give fewer bytes: one value yields one byte, two yield two, and
            // three or four yield three.
            if (length >= 2) {
                sb.append(s2);
            }
            if (length >= 3) {
                sb.append(s3);
            }
            return sb.toString();
        }
        // Reached only when no value is left at index i.
        throw new IllegalStateException(StringDecoder.decodeString("").intern());
    }

    /**
     * Space through '?' keep their codes 32 to 63, '@' through '^' become 0 to 30 by subtracting
     * 64, and any other character is rejected through PatternDecoder.throwInvalidChar.
     */
    private static void appendChar(char c, StringBuilder sb) {
        if (c >= ' ' && c <= '?') {
            sb.append(c);
        } else if (c >= '@' && c <= '^') {
            sb.append((char) (c - '@'));
        } else {
            PatternDecoder.throwInvalidChar(c);
            throw null;
        }
    }

    /**
     * The finally block switches the context to encoding 0 on every exit, including the early
     * returns and the thrown exception.
     */
    private static void encodeRemainder(EncoderContext encoderContext, CharSequence charSequence) {
        try {
            int length = charSequence.length();
            if (length != 0) {
                // When only the trailing 31 value is buffered, the symbol is sized again, growing
                // by one codeword if the rest of the input does not fit. Nothing is written if the
                // remaining input then fits into at most two free codewords.
                if (length == 1) {
                    encoderContext.updateSymbolInfoToCodewords();
                    int capacity = encoderContext.getSymbolInfo().getDataCapacity()
                        - encoderContext.getCodewordCount();
                    int remainingCount = encoderContext.getRemainingCount();
                    if (remainingCount > capacity) {
                        encoderContext.updateSymbolInfo(encoderContext.getCodewordCount() + 1);
                        capacity = encoderContext.getSymbolInfo().getDataCapacity() - encoderContext.getCodewordCount();
                    }
                    if (remainingCount <= capacity && capacity <= 2) {
                        return;
                    }
                }
                if (length <= 4) {
                    int restChars = length - 1;
                    String encoded = decodeGroup(charSequence, 0);
                    // With the input used up and at most two real values before the trailing 31,
                    // the tail is left for encoding 0. That holds unless sizing the symbol for
                    // those extra codewords leaves at least three free, in which case the packed
                    // bytes are written after all.
                    boolean finishInAscii = !encoderContext.hasMoreChars() && restChars <= 2;
                    if (restChars <= 2) {
                        encoderContext.updateSymbolInfo(encoderContext.getCodewordCount() + restChars);
                        if (encoderContext.getSymbolInfo().getDataCapacity()
                            - encoderContext.getCodewordCount() >= 3) {
                            encoderContext.updateSymbolInfo(encoderContext.getCodewordCount() + encoded.length());
                            finishInAscii = false;
                        }
                    }
                    if (finishInAscii) {
                        encoderContext.clearSymbolInfo();
                        // Steps back over the restChars characters so they are encoded again under
                        // encoding 0, and drops the cached symbol info.
                        encoderContext.position -= restChars;
                        return;
                    }
                    encoderContext.appendString(encoded);
                    return;
                }
                // encode flushes each group of four, so together with the trailing 31 at most four
                // values arrive here; more than four throws.
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
            }
        } finally {
            encoderContext.setNewEncoding(0);
        }
    }

    public int getCodeSize() {
        return 4;
    }

    @Override
    public void encode(EncoderContext encoderContext) {
        StringBuilder sb = new StringBuilder();
        while (encoderContext.hasMoreChars()) {
            appendChar(encoderContext.getCurrentChar(), sb);
            encoderContext.position++;
            // After each full group, the mode is chosen again from the current position. If
            // another mode wins, the context switches to encoding 0 and the loop stops with an
            // empty buffer.
            if (sb.length() >= 4) {
                encoderContext.appendString(decodeGroup(sb, 0));
                sb.delete(0, 4);
                if (PatternDecoder.chooseCodeSet(encoderContext.getMessage(), encoderContext.position,
                    getCodeSize()) != getCodeSize()) {
                    encoderContext.setNewEncoding(0);
                    break;
                }
            }
        }
        // Appending 31 first means encodeRemainder always sees at least one value.
        encodeRemainder(encoderContext, sb.append('\u001f'));
    }
}
