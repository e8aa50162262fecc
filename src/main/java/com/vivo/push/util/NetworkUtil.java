/*
 * Returns the device's active network, or null when the connectivity service is unavailable or no
 * network is active.
 */
package com.vivo.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network. */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
