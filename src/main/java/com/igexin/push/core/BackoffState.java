package com.igexin.push.core;

/** State of the push/c back-off (push.c.d): k network usable, m SDK on, p push on, L current delay in ms. */
public final class BackoffState {

    public static boolean k;
    public static boolean m;
    public static boolean p;
    public static long L;

    private BackoffState() {
    }
}
