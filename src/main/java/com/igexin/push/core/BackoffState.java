package com.igexin.push.core;

/** State of the push/c back-off (push.c.SteppedReconnectDelay): network connected, SDK on, push on, and the current delay in ms. */
public final class BackoffState {

    public static boolean networkConnected;
    public static boolean sdkOn;
    public static boolean pushOn;
    public static long delayMs;

    private BackoffState() {
    }
}
