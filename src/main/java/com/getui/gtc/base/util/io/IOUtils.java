package com.getui.gtc.base.util.io;

import android.util.Base64;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes quietly; null is allowed (the shared com.igexin.base.util.IOUtils.close).
     */
    public static void safeClose(Closeable closeable) {
        com.igexin.base.util.IOUtils.close(closeable);
    }

    /**
     * Text-safe form of the bytes (Base64 with android.util.Base64 flags).
     */
    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }
}
