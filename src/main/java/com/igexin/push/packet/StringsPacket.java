/*
 * Holds four strings and converts them to and from four fields in a row, each a one-byte length
 * followed by the string's bytes. The two constructors set every field to a non-null value. reset
 * nulls all four, so decode or new values must come before encode, which calls getBytes on each
 * field. decode uses a fixed charset name, while encode uses getBytes() with the platform default.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

public final class StringsPacket extends BasePacket {
    public static final int TYPE = 6;
    String fourthValue;
    String firstValue;
    String secondValue;
    String thirdValue;

    public StringsPacket() {
        this.type = 6;
        this.priority = (byte) 20;
        this.firstValue = "";
        this.secondValue = "";
        this.thirdValue = "";
        this.fourthValue = "";
    }

    /**
     * Null arguments become "", so encode can call getBytes on every field.
     */
    public StringsPacket(String str, String str2, String str3, String str4) {
        this.type = 6;
        this.priority = (byte) 20;
        if (str == null) {
            str = "";
        }
        this.firstValue = str;
        if (str2 == null) {
            str2 = "";
        }
        this.secondValue = str2;
        if (str3 == null) {
            str3 = "";
        }
        this.thirdValue = str3;
        if (str4 == null) {
            str4 = "";
        }
        this.fourthValue = str4;
    }

    private String getThirdValue() {
        return this.thirdValue;
    }

    @Override
    public final void reset() {
        this.firstValue = null;
        this.secondValue = null;
        this.thirdValue = null;
        this.fourthValue = null;
    }

    @Override
    public final void decode(byte[] bArr) {
        String charsetName = StringDecoder.decodeString("").intern();
        // An exception at any field stops decoding; fields already read keep their new values, and
        // the rest keep their old ones.
        try {
            int i = bArr[0] & 255;
            this.firstValue = new String(bArr, 1, i, charsetName);
            int i2 = 1 + i;
            int secondLength = bArr[i2] & 255;
            int secondStart = i2 + 1;
            this.secondValue = new String(bArr, secondStart, secondLength, charsetName);
            int i3 = secondStart + secondLength;
            int thirdLength = bArr[i3] & 255;
            int thirdStart = i3 + 1;
            this.thirdValue = new String(bArr, thirdStart, thirdLength, charsetName);
            int i4 = thirdStart + thirdLength;
            this.fourthValue = new String(bArr, i4 + 1, bArr[i4] & 255, charsetName);
        } catch (Exception e) {
        }
    }

    @Override
    public final byte[] encode() {
        byte[] bytes = this.firstValue.getBytes();
        byte[] bytes2 = this.secondValue.getBytes();
        byte[] bytes3 = this.thirdValue.getBytes();
        byte[] bytes4 = this.fourthValue.getBytes();
        // Four length bytes plus the four encodings: "a", "bc", "", "" give 1+2+0+0+4 = 7 bytes.
        byte[] bArr = new byte[((((bytes.length + bytes2.length) + bytes3.length) + bytes4.length) + 4)];
        // Each length is cast to a byte, so a value over 255 bytes is stored modulo 256 and cannot
        // be read back whole.
        bArr[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, bArr, 1, bytes.length);
        int length = bytes.length + 1;
        int i = length + 1;
        bArr[length] = (byte) bytes2.length;
        System.arraycopy(bytes2, 0, bArr, i, bytes2.length);
        i += bytes2.length;
        int i2 = i + 1;
        bArr[i] = (byte) bytes3.length;
        System.arraycopy(bytes3, 0, bArr, i2, bytes3.length);
        // i2 + bytes3.length is the position right after the third value, where the fourth length
        // byte goes.
        bArr[i2 + bytes3.length] = (byte) bytes4.length;
        System.arraycopy(bytes4, 0, bArr, (i2 + bytes3.length) + 1, bytes4.length);
        return bArr;
    }
}
