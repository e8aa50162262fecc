package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.p.Qa;

/**
 * Logging of the report manager, through {@link Qa}.
 */
public final class SafeLog {
    private SafeLog() {
    }

    public static void logInfo(String tag, String message) {
        Qa.b(tag, message);
    }

    public static void logError(String tag, String message) {
        Qa.a(tag, message);
    }
}
