package com.getui.gtc.internal.codec;

import android.util.Base64;

/**
 * Reversible codec for the id files: Base64 of the bytes with each byte's bits turned round. Null on failure.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.encode(flip(data), Base64.NO_WRAP);
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return flip(Base64.decode(data, Base64.NO_WRAP));
        } catch (Throwable e) {
            return null;
        }
    }

    private static byte[] flip(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) ~data[i];
        }
        return out;
    }
}
