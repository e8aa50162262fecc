package com.getui.gtc.base.util.io;

import android.util.Base64;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Text-safe form of the bytes (Base64 with android.util.Base64 flags).
     */
    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }
}
