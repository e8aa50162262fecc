/*
 * Builds a Bundle holding one string from the context's AGConnect configuration, falling back to
 * the context's package name when that setting is null. The bundle is kept in a static field, so
 * later calls return the same instance. A null context gets a fresh empty bundle that is not
 * cached.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.agconnect.config.AGConnectServicesConfig;

/**
 * Caches a bundle built from the app's AGConnect configuration.
 **/

public class AppConfigBundle {
    private static final String logTag = "";

    private static volatile Bundle defaultConfigBundle = null;

    /**
     * Get the app configuration, built on first use.
     * @return configuration value
     */
    public static Bundle getConfigBundle(Context context) {
        if (context == null) {
            return new Bundle();
        }
        if (defaultConfigBundle == null) {
            Bundle defaultBundle = new Bundle();
            try {
                AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
                String appPackageName = config.getString(StringDecoder.decodeString("").intern());
                if (appPackageName == null) {
                    appPackageName = context.getPackageName();
                }
                defaultBundle.putString(StringDecoder.decodeString("").intern(), appPackageName);
            } catch (RuntimeException e) {
                Log.e(logTag, StringDecoder.decodeString("").intern());
            } catch (Exception e) {
                Log.e(logTag, StringDecoder.decodeString("").intern());
            }
            // This runs even after a caught exception. A failed lookup is then cached as a bundle
            // without the entry and is not attempted again.
            defaultConfigBundle = defaultBundle;
        }
        return defaultConfigBundle;
    }
}
