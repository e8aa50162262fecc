package com.huawei.hms.scankit.core;

/**
 * Logging of the request builder.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void log(String tag, String message) {
        Logger2.info(tag, message);
    }
}
