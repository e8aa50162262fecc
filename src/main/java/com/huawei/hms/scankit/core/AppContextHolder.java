package com.huawei.hms.scankit.core;

import android.content.Context;
import android.os.Build;

/**
 * Static access to the values the reporter was started with (see {@link CacheRegistry}).
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    private static CacheRegistry.Config config() {
        return CacheRegistry.getInstance().getConfig();
    }

    /** The context given to SdkInitializer.init. */
    public static Context getContext() {
        return config().getContext();
    }

    public static String getAndroidId() {
        return CacheRegistry.getInstance().getConfigStore().getAndroidId();
    }

    public static String getCachedToken() {
        return config().getCachedToken();
    }

    public static void setCachedToken(String token) {
        config().setCachedToken(token);
    }

    /** The limit of the event cache, in MB. */
    public static int getMaxSizeMb() {
        return config().getMaxSizeMb();
    }

    public static String getSecret() {
        return config().getSecret();
    }

    public static String getAppId() {
        return CacheRegistry.getInstance().getAppConfig().getAppId();
    }

    public static String getDeviceId() {
        return getCachedToken();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        return config().getSdkVersion();
    }
}
