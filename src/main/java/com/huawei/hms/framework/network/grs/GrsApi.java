/*
 * Holds one GrsClient, which each grsSdkInit call replaces, and routes lookups to it; before any
 * init, synGetGrsUrl returns null.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/** Static GRS facade over one GrsClient. */
public class GrsApi {
    private static GrsClient client;

    public static synchronized boolean grsSdkInit(Context context, GrsBaseInfo baseInfo) {
        client = new GrsClient(context, baseInfo);
        return true;
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        GrsClient current;
        // Only the read of the field is locked, so a slow lookup does not hold up a concurrent
        // init.
        synchronized (GrsApi.class) {
            current = client;
        }
        return current == null ? null : current.synGetGrsUrl(serviceName, key);
    }
}
