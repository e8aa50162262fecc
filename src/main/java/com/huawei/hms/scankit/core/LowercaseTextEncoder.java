/*
 * Maps one character to Data Matrix Text values: space, digits and lower-case letters take one
 * value, other ASCII characters take a shift value followed by their place in that shift set, and
 * characters above 127 get two prefix values and are encoded again from their low seven bits.
 */
package com.huawei.hms.scankit.core;

/**
 * Data Matrix Text encodation: as C40 with the lower-case letters in the basic set.
 */
final class LowercaseTextEncoder extends TextEncoder {
    @Override
    public int getEncodingMode() {
        return 2;
    }

    /**
     * Appends the values for c to sb and returns how many were appended; for example '5' gives 9,
     * and 'A' gives 2 then 1.
     */
    @Override
    int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\3');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'a' && c <= 'z') {
            sb.append((char) (c - 97 + 14));
            return 1;
        }
        if (c < ' ') {
            sb.append('\0');
            sb.append(c);
            return 2;
        }
        if (c >= '!' && c <= '/') {
            sb.append('\1');
            sb.append((char) (c - 33));
            return 2;
        }
        if (c >= ':' && c <= '@') {
            sb.append('\1');
            sb.append((char) (c - 58 + 15));
            return 2;
        }
        if (c >= '[' && c <= '_') {
            sb.append('\1');
            sb.append((char) (c - 91 + 22));
            return 2;
        }
        if (c == '`') {
            sb.append('\2');
            sb.append((char) 0);
            return 2;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append('\2');
            sb.append((char) (c - 65 + 1));
            return 2;
        }
        if (c >= '{' && c <= '\u007f') {
            sb.append('\2');
            sb.append((char) (c - 123 + 27));
            return 2;
        }
        // Above 127 the two values here come first, then c - 128 is encoded recursively; 'é' (233)
        // becomes 1, 30, then 'i' as 22, returning 3.
        sb.append('\1').append('\u001e');
        return 2 + encodeChar((char) (c - 128), sb);
    }
}
