/*
 * Holds the state of one encoding pass: the input message as chars 0–255, a cursor into it, the
 * codeword buffer being built, a pending encoding switch, and the symbol size chosen for the
 * codeword count so far. Callers move position, append codewords and then call updateSymbolInfo,
 * which looks up a larger symbol only when the current one cannot hold the count. setShapes and
 * setEncoding affect only lookups made after they are called.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.nio.charset.StandardCharsets;

final class EncoderContext {
    private final StringBuilder codewords;
    private CharsetEncoding encoding;
    private final String message;
    private int newEncoding;
    private SymbolSize maxShape;
    private SymbolSize minShape;
    int position;
    private SymbolInfo symbolInfo;
    private int skipAtEnd;

    /**
     * Each byte of the ISO-8859-1 form becomes one char from 0 to 255. A '?' byte whose input char
     * is not itself '?' marks a char Latin-1 cannot hold, so it throws. For example "é" becomes
     * 0xE9 and is kept, while "€" gives '?' and is rejected.
     */
    EncoderContext(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            char c = (char) (b & 255);
            if (c != '?' || str.charAt(stringBuilder.length()) == '?') {
                stringBuilder.append(c);
            } else {
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
            }
        }
        this.message = stringBuilder.toString();
        this.encoding = CharsetEncoding.DEFAULT;
        this.codewords = new StringBuilder(str.length());
        // -1 means no encoding switch is pending, the same value clearNewEncoding restores.
        this.newEncoding = -1;
    }

    /**
     * The last skipAtEnd chars are left out of hasMoreChars and getRemainingCount. For example,
     * with length 10, skipAtEnd 2 and position 5, 3 chars remain.
     */
    private int charLimit() {
        return this.message.length() - this.skipAtEnd;
    }

    public char getCurrentChar() {
        return this.message.charAt(this.position);
    }

    public String getMessage() {
        return this.message;
    }

    public StringBuilder getCodewords() {
        return this.codewords;
    }

    public int getCodewordCount() {
        return this.codewords.length();
    }

    public int getNewEncoding() {
        return this.newEncoding;
    }

    public SymbolInfo getSymbolInfo() {
        return this.symbolInfo;
    }

    public void appendChar(char c) {
        this.codewords.append(c);
    }

    public void appendString(String str) {
        this.codewords.append(str);
    }

    public void setNewEncoding(int newEncoding) {
        this.newEncoding = newEncoding;
    }

    public void clearNewEncoding() {
        this.newEncoding = -1;
    }

    public void setSkipAtEnd(int skipAtEnd) {
        this.skipAtEnd = skipAtEnd;
    }

    public boolean hasMoreChars() {
        return this.position < charLimit();
    }

    public int getRemainingCount() {
        return charLimit() - this.position;
    }

    public void setEncoding(CharsetEncoding charsetEncoding) {
        this.encoding = charsetEncoding;
    }

    public void setShapes(SymbolSize minShape, SymbolSize maxShape) {
        this.minShape = minShape;
        this.maxShape = maxShape;
    }

    /**
     * A new lookup happens only when no symbol is set yet or the count exceeds its data capacity,
     * so repeated calls with small counts keep the current symbol; clearSymbolInfo forces a fresh
     * lookup.
     */
    public void updateSymbolInfo(int codewordCount) {
        if (this.symbolInfo == null || codewordCount > this.symbolInfo.getDataCapacity()) {
            this.symbolInfo = SymbolInfo.lookup(codewordCount, this.encoding, this.minShape, this.maxShape, true);
        }
    }

    public void updateSymbolInfoToCodewords() {
        updateSymbolInfo(getCodewordCount());
    }

    public void clearSymbolInfo() {
        this.symbolInfo = null;
    }
}
