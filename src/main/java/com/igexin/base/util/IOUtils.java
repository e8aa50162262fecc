package com.igexin.base.util;

import java.io.Closeable;

/**
 * Stream helpers shared by the push and gtc code.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }
}
