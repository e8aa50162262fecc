/*
 * Packs X12 characters into codewords: each character becomes one value from 0 to 39, and each
 * time the buffer length reaches a multiple of three the inherited emitTriplet writes it out.
 * After every full triplet, PatternDecoder.chooseCodeSet is asked for the mode from the current
 * position on; if it differs from 3, new encoding 0 is set and the loop stops. finishEncoding then
 * runs in every case and handles the values left in the buffer.
 */
package com.huawei.hms.scankit.core;

/**
 * Data Matrix X12 encodation: CR, '*', '>', space, digits and capitals, three to two codewords.
 */
final class TerminatedTextEncoder extends TextEncoder {
    @Override
    public int getEncodingMode() {
        return 3;
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreChars()) {
            char c = context.getCurrentChar();
            // Position moves past the character before the triplet check, so chooseCodeSet looks
            // at the text after that character.
            context.position++;
            encodeChar(c, buffer);
            if (buffer.length() % 3 == 0) {
                emitTriplet(context, buffer);
                int newMode = PatternDecoder.chooseCodeSet(context.getMessage(), context.position, getEncodingMode());
                if (newMode != getEncodingMode()) {
                    context.setNewEncoding(0);
                    break;
                }
            }
        }
        finishEncoding(context, buffer);
    }

    @Override
    int encodeChar(char c, StringBuilder sb) {
        if (c == '\r') {
            sb.append('\0');
        } else if (c == '*') {
            sb.append('\1');
        } else if (c == '>') {
            sb.append('\2');
        } else if (c == ' ') {
            sb.append('\3');
        } else if (c >= '0' && c <= '9') {
            // Digits map to 4..13 and capitals to 14..39; for example '7' becomes 11 and 'A'
            // becomes 14.
            sb.append((char) (c - 48 + 4));
        } else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
        } else {
            PatternDecoder.throwInvalidChar(c);
        }
        return 1;
    }

    @Override
    void finishEncoding(EncoderContext context, StringBuilder buffer) {
        context.updateSymbolInfoToCodewords();
        int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
        // Each buffered value came from exactly one character, so this moves position back over
        // the characters not yet written, and the next mode reads them again.
        context.position -= buffer.length();
        // Appends 254 unless the remaining character count and the free codeword count are equal
        // and neither is above 1, for example one character left with one free codeword.
        if (context.getRemainingCount() > 1 || available > 1 || context.getRemainingCount() != available) {
            context.appendChar('\u00fe');
        }
        // A negative new encoding means no switch was chosen, so mode 0 is set.
        if (context.getNewEncoding() < 0) {
            context.setNewEncoding(0);
        }
    }
}
