/*
 * Both methods pass the message, and the argument array when one is given, unchanged to DebugLog.
 */
package com.igexin.b.a.c;

import com.igexin.log.DebugLog;

/** The push/c debug log: {@link DebugLog#log}. */
public final class LogAdapter {

    private LogAdapter() {
    }

    public static void a(String msg) {
        DebugLog.log(msg);
    }

    public static void a(String msg, Object[] args) {
        DebugLog.log(msg, args);
    }
}
