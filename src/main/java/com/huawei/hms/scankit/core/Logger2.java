/*
 * Static forwarders to android.util.Log, where several aliases map onto each of the debug, info,
 * warn and error levels; the varargs overloads first pass their arguments through the private
 * format helper before logging.
 */
package com.huawei.hms.scankit.core;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Log wrapper of the scan and report classes.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * The two-argument log writes at info level, not debug, like its varargs overload and
     * logFormat.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Formats before logging at debug level; a pattern that does not fit its arguments is logged
     * as the raw pattern instead of throwing.
     */
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    /**
     * Only IllegalFormatException is caught, e.g. "%d" given a String argument returns the pattern
     * unchanged; a null pattern still throws NullPointerException from String.format.
     */
    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
