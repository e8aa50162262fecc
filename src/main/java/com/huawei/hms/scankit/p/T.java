package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.Logger2;

/**
 * Logging under its short names, through the core {@link Logger2}.
 */
public final class T {
    private T() {
    }

    public static void a(String tag, String format, Object... args) {
        Logger2.log(tag, format, args);
    }

    public static void b(String tag, String message) {
        Logger2.info(tag, message);
    }

    public static void c(String tag, String message) {
        Logger2.warn(tag, message);
    }
}
