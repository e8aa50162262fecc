package com.igexin.push.util;

/** push/c's view of the connection policy: a(now) quiet hours, b() connecting allowed, f() network connected. */
public final class ConnectPolicy {

    private ConnectPolicy() {
    }

    public static boolean a(long now) {
        return NetworkUtils.inQuietHours(now);
    }

    public static boolean b() {
        return NetworkUtils.canConnect();
    }

    public static boolean f() {
        return NetworkUtils.isNetworkConnected();
    }
}
