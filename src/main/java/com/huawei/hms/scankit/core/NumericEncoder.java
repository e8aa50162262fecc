/*
 * Encodes one step of a message in code set 0 of a multi-mode symbol encoder. Each call does one
 * of three things: packs a digit pair into one codeword, encodes a single character, or writes a
 * latch codeword and switches the context to another mode. EncoderContext holds the message, the
 * current position and the output. PatternDecoder finds digit runs and decides whether another
 * mode should take over.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

final class NumericEncoder implements Encoder {

    @Override
    public void encode(EncoderContext context) {
        // Two or more digits ahead are packed into one codeword. For example, "57" becomes
        // 5*10+7+130 = 187 and the position moves forward by two.
        if (PatternDecoder.countLeadingDigits(context.getMessage(), context.position) >= 2) {
            context.appendChar(
                encodeDigitPair(context.getMessage().charAt(context.position), context.getMessage().charAt(context.position + 1)));
            context.position += 2;
        } else {
            char c = context.getCurrentChar();
            int newMode = PatternDecoder.chooseCodeSet(context.getMessage(), context.position, getMode());
            // On a mode switch, a latch codeword is written and the context changes mode. The
            // position does not advance, so the new mode encodes the same character.
            if (newMode != getMode()) {
                switch (newMode) {
                    case 1:
                        context.appendChar((char) 230);
                        context.setNewEncoding(1);
                        break;
                    case 2:
                        context.appendChar((char) 239);
                        context.setNewEncoding(2);
                        break;
                    case 3:
                        context.appendChar((char) 238);
                        context.setNewEncoding(3);
                        break;
                    case 4:
                        context.appendChar((char) 240);
                        context.setNewEncoding(4);
                        break;
                    case 5:
                        context.appendChar((char) 231);
                        context.setNewEncoding(5);
                        break;
                    default:
                        // A mode outside 1 to 5 aborts encoding.
                        throw new IllegalStateException(StringDecoder.decodeString("").intern() + newMode);
                }
            } else if (PatternDecoder.isExtendedLatin(c)) {
                context.appendChar((char) 235);
                context.appendChar((char) (c - 128 + 1));
                context.position++;
            } else {
                // Plain characters are stored as their value plus one. For example, 'A' (65)
                // becomes 66.
                context.appendChar((char) (c + 1));
                context.position++;
            }
        }
    }

    public int getMode() {
        return 0;
    }

    private static char encodeDigitPair(char paramChar1, char paramChar2) {
        if ((PatternDecoder.isDigit(paramChar1)) && (PatternDecoder.isDigit(paramChar2))) {
            // '\n' is 10, so pair values run from 130 for "00" to 229 for "99".
            return (char) ((paramChar1 - '0') * '\n' + (paramChar2 - '0') + 128 + 2);
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + paramChar1 + paramChar2);
    }
}
