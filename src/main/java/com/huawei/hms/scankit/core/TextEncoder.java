package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

class TextEncoder implements Encoder {

    private int rollbackEncode(EncoderContext encoderContext, StringBuilder buffer, StringBuilder bufCache, int count) {
        int size = buffer.length();
        buffer.delete(size - count, size);
        encoderContext.position--;
        int c = encodeChar(encoderContext.getCurrentChar(), bufCache);
        encoderContext.clearSymbolInfo();
        return c;
    }

    // Packs three values (each below 40) into two codewords.
    private static String decodeTriplet(CharSequence buffer, int startPos) {
        int tmp = 1600 * buffer.charAt(startPos) + 40 * buffer.charAt(startPos + 1) + buffer.charAt(startPos + 2) + 1;
        char c1 = (char) (tmp / 256);
        char c2 = (char) (tmp % 256);
        return new String(new char[]{c1, c2});
    }

    static void emitTriplet(EncoderContext context, StringBuilder buffer) {
        context.appendString(decodeTriplet(buffer, 0));
        buffer.delete(0, 3);
    }

    public int getEncodingMode() {
        return 1;
    }

    int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\u0003');
            return 1;
        } else if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        } else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        } else if (c < ' ') {
            sb.append('\0');
            sb.append(c);
            return 2;
        } else if (c >= '!' && c <= '/') {
            sb.append('\u0001');
            sb.append((char) (c - 33));
            return 2;
        } else if (c >= ':' && c <= '@') {
            sb.append('\u0001');
            sb.append((char) (c - 58 + 15));
            return 2;
        } else if (c >= '[' && c <= '_') {
            sb.append('\u0001');
            sb.append((char) (c - 91 + 22));
            return 2;
        } else if (c >= '`' && c <= '\u007f') {
            sb.append('\u0002');
            sb.append((char) (c - 96));
            return 2;
        } else {
            // Characters above 127 are written as a prefix followed by the shifted character
            sb.append(StringDecoder.decodeString("").intern());
            return encodeChar((char) (c - 128), sb) + 2;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreChars()) {
            char c = context.getCurrentChar();
            context.position++;
            int count = encodeChar(c, buffer);
            int newMode = buffer.length() / 3 * 2 + context.getCodewordCount();
            context.updateSymbolInfo(newMode);
            int remainingCodewords = context.getSymbolInfo().getDataCapacity() -
                    newMode;
            if (!context.hasMoreChars()) {
                StringBuilder bufCache = new StringBuilder();
                if (buffer.length() % 3 == 2) {
                    if (remainingCodewords < 2 || remainingCodewords > 2) {
                        count = rollbackEncode(context, buffer, bufCache, count);
                    }
                }
                while (buffer.length() % 3 == 1 && (count <= 3 && remainingCodewords != 1 || count > 3)) {
                    count = rollbackEncode(context, buffer, bufCache, count);
                }
                break;
            }
            if (buffer.length() % 3 == 0) {
                int newEncoding = PatternDecoder.chooseCodeSet(context.getMessage(),
                        context.position,
                        getEncodingMode());
                if (newEncoding != getEncodingMode()) {
                    context.setNewEncoding(0);
                    break;
                }
            }
        }
        finishEncoding(context, buffer);
    }

    void finishEncoding(EncoderContext context, StringBuilder buffer) {
        int newMode = buffer.length() / 3 * 2;
        int current = buffer.length() % 3;
        int lastCount = context.getCodewordCount() + newMode;
        context.updateSymbolInfo(lastCount);
        int remainingCodewords = context.getSymbolInfo().getDataCapacity() - lastCount;
        if (current == 2) {
            buffer.append('\0');
            while (buffer.length() >= 3) {
                emitTriplet(context, buffer);
            }
            if (context.hasMoreChars()) {
                context.appendChar('\u00fe');
            }
        } else if (remainingCodewords == 1 && current == 1) {
            while (buffer.length() >= 3) {
                emitTriplet(context, buffer);
            }
            if (context.hasMoreChars()) {
                context.appendChar('\u00fe');
            }
            context.position--;
        } else if (current == 0) {
            while (buffer.length() >= 3) {
                emitTriplet(context, buffer);
            }
            if (remainingCodewords > 0 || context.hasMoreChars()) {
                context.appendChar('\u00fe');
            }
        } else {
            String message = StringDecoder.decodeString("").intern();
            try {
                throw new IllegalStateException(message);
            } catch (Exception e) {
                Logger2.error(StringDecoder.decodeString("").intern()
                        , StringDecoder.decodeString("").intern());
            }
        }
        context.setNewEncoding(0);
    }
}
