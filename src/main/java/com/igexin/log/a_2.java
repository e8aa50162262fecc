package com.igexin.log;

/** The push/c debug log: {@link DebugLog#log}. */
public final class a_2 {

    private a_2() {
    }

    public static void a(String msg) {
        DebugLog.log(msg);
    }
}
