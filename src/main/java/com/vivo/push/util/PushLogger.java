/*
 * Static log wrapper: debug output is dropped unless setDebug(true) has been called, while
 * warnings and errors always reach android.util.Log. The short-named and log-prefixed methods
 * forward to the same three levels, so changing one level changes all its aliases. The Context
 * forms use the app's package name as the tag.
 */
package com.vivo.push.util;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

/** The SDK's log: debug lines only while debugging is on; the Context forms log under the app's package. */
public final class PushLogger {
    public static final String TAG = StringDecoder.decodeString("").intern();
    /**
     * Volatile, so a switch made on one thread is seen by loggers on other threads.
     */
    private static volatile boolean debug;

    private PushLogger() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String tag, String message) {
        if (debug) {
            // String.valueOf makes a null message log as the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Despite its name, this logs at debug level and is silent unless debugging is on.
     */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        warn(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void logException(String tag, String message, Throwable error) {
        error(tag, message, error);
    }

    public static void logClientInfo(Context context, String message) {
        Log.i(context.getPackageName(), String.valueOf(message));
    }

    public static void logClientError(Context context, String message) {
        Log.e(context.getPackageName(), String.valueOf(message));
    }

    /**
     * Writes at error level, under the package name as tag.
     */
    public static void logToContext(Context context, String message) {
        logClientError(context, message);
    }
}
