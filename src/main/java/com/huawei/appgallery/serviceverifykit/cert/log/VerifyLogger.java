package com.huawei.appgallery.serviceverifykit.cert.log;

import android.util.Log;

/** The verify kit's logcat logger. */
public class VerifyLogger {
    public static final VerifyLogger INSTANCE = new VerifyLogger();

    public static final VerifyLogger logger = INSTANCE;

    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void logError(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void error(String tag, String msg) {
        logError(tag, msg);
    }

    public void error(String tag, String msg, Throwable throwable) {
        logError(tag, msg, throwable);
    }
}
