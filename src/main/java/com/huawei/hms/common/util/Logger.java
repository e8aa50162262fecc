package com.huawei.hms.common.util;

import android.util.Log;

/** Logcat wrapper of the service base. */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
