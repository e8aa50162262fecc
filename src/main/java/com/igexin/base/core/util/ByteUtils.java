package com.igexin.base.core.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Big-endian reads and writes of numbers in byte arrays, as the wire packets lay them out. */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int readShort(byte[] b, int off) {
        return ((b[off] & 255) << 8) | (b[off + 1] & 255);
    }

    public static int readInt(byte[] b, int off) {
        return ((b[off] & 255) << 24) | ((b[off + 1] & 255) << 16) | ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
    }

    public static long readLong(byte[] b, int off) {
        return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xFFFFFFFFL);
    }

    /** Writes the low 16 bits; returns the bytes written (2). */
    public static int writeShort(int v, byte[] b, int off) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
        return 2;
    }

    public static int putShort(short v, byte[] b, int off) {
        return writeShort(v, b, off);
    }

    public static int writeInt(int v, byte[] b, int off) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
        return 4;
    }

    public static int writeLong(long v, byte[] b, int off) {
        writeInt((int) (v >> 32), b, off);
        writeInt((int) v, b, off + 4);
        return 8;
    }

    /** Copies len bytes; returns len. */
    public static int copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
        return len;
    }

    public static byte[] intToBytes(int v) {
        byte[] b = new byte[4];
        writeInt(v, b, 0);
        return b;
    }

    /** 7 bits a byte, most significant group first; the high bit says that more bytes follow. */
    public static byte[] toVarInt(int v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(5);
        int shift = 28;
        while (shift > 0 && ((v >>> shift) & 127) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(((v >>> shift) & 127) | 128);
        }
        out.write(v & 127);
        return out.toByteArray();
    }

    /** Base64 (no line breaks) of the bytes. */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
