/*
 * Collects bytes into a growable array through append, then turns the filled prefix into a String
 * with decodeString. toHex stands apart: it maps any byte array to two characters per byte and
 * shares no state with the buffer.
 */
package com.huawei.updatesdk.cache;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;

public class ByteArrayBuffer {

    private byte[] buffer;

    private int capacity = 1024;

    private int count = 0;

    public ByteArrayBuffer() {
        buffer = new byte[capacity];
    }

    public static String toHex(byte[] buffer) {
        char[] hexdigits = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45,
            0x46};
        char[] resultCharArray = new char[buffer.length * 2];
        int index = 0;
        for (byte b : buffer) {
            // The unsigned shift and mask pick the high four bits first, then the low four, each
            // an index from 0 to 15 into the sixteen-entry table; a byte 0x2F gives indexes 2 then
            // 15.
            resultCharArray[index++] = hexdigits[(b >>> 4) & 0x0f];
            resultCharArray[index++] = hexdigits[b & 0x0f];
        }
        return String.valueOf(resultCharArray);
    }

    public String decodeString() {
        // An empty buffer yields null rather than an empty string.
        if (count <= 0) {
            return null;
        }
        String ret = null;
        try {
            ret = new String(buffer, 0, count, StringDecoder.decodeString("").intern());
        } catch (UnsupportedEncodingException e) {
            ret = null;
        }
        return ret;
    }

    public void append(byte[] data, int length) {
        if (length <= 0) {
            return;
        }
        if (buffer.length - count >= length) {
            System.arraycopy(data, 0, buffer, count, length);
        } else {
            // Growth doubles the old capacity plus the incoming length: with capacity 1024, 1000
            // used and 100 appended, the new size is 2248. Only the first count bytes are carried
            // over.
            byte[] newBuffer = new byte[(buffer.length + length) << 1];
            System.arraycopy(buffer, 0, newBuffer, 0, count);
            System.arraycopy(data, 0, newBuffer, count, length);
            buffer = newBuffer;
        }
        count += length;
    }

}
