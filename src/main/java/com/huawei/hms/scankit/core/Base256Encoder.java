package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

final class Base256Encoder implements Encoder {

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('\u0000');
        while (context.hasMoreChars()) {
            buffer.append(context.getCurrentChar());
            context.position++;
            int newMode = PatternDecoder.chooseCodeSet(context.getMessage(), context.position, getMode());
            if (newMode != getMode()) {
                context.setNewEncoding(0);
                break;
            }
        }
        int dataCount = buffer.length() - 1;
        int lengthFieldSize = 1;
        int currentSize = context.getCodewordCount() + dataCount + lengthFieldSize;
        context.updateSymbolInfo(currentSize);
        boolean mustPad = context.getSymbolInfo().getDataCapacity() - currentSize > 0;
        if (context.hasMoreChars() || mustPad) {
            if (dataCount <= 249) {
                buffer.setCharAt(0, (char) dataCount);
            } else if (dataCount <= 1555) {
                buffer.setCharAt(0, (char) (dataCount / 250 + 249));
                buffer.insert(1, (char) (dataCount % 250));
            } else {
                throw new IllegalStateException(StringDecoder.decodeString("").intern() + dataCount);
            }
        }

        for (int i = 0, c = buffer.length(); i < c; i++) {
            context.appendChar(randomizeChar(buffer.charAt(i), context.getCodewordCount() + 1));
        }
    }

    public int getMode() {
        return 5;
    }

    private static char randomizeChar(char c, int index) {
        int pseudoRandom = 149 * index % 255 + 1;
        int tempVariable = c + pseudoRandom;
        if (tempVariable <= 255) {
            return (char) tempVariable;
        }
        return (char) (tempVariable - 256);
    }
}
