package com.huawei.hms.scankit.util;

import android.util.Log;

/**
 * Log wrapper of the encoder and report helpers.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
