/*
 * Forwards each tag and message to android.util.Log at a fixed level (debug, info, warning or
 * error); every method that takes a Throwable logs it at error level with its stack trace.
 */
package com.huawei.updatesdk.core.common.log.impl.writer;

import android.util.Log;

/**
 * The module's logger over android.util.Log; the other logger names of the module point here.
 */
public class Logger {

    /**
     * Protected so that subclasses can extend the class; every method is static, so no instance is
     * ever needed.
     */
    protected Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void exception(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
