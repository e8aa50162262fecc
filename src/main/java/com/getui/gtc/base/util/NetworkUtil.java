/*
 * Reports whether the active network is connected; a null context, a missing service or any
 * exception gives false.
 */
package com.getui.gtc.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetWorkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null, so this yields false.
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
