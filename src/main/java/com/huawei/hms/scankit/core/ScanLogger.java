package com.huawei.hms.scankit.core;

/**
 * Logging of the token store.
 */
public final class ScanLogger {
    private ScanLogger() {
    }

    public static void log(String tag, String message) {
        Logger2.info(tag, message);
    }
}
