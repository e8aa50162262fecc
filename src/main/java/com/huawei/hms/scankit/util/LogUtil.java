package com.huawei.hms.scankit.util;

import android.util.Log;

/**
 * Error log wrapper.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
