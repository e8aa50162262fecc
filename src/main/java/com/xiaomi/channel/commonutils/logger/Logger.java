/*
 * Static log methods under one fixed tag: plain messages at info, throwables at warning, and warn,
 * error and logError at their own levels. String.valueOf turns a null message into the text
 * "null".
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/**
 * The statistics SDK's log wrapper, over android.util.Log.
 */
public final class Logger {
    private static final String TAG = "XiaomiStats";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void log(String message, Throwable throwable) {
        // Unlike the other forms, this passes the message through without String.valueOf.
        Log.w(TAG, message, throwable);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
