package com.huawei.hms.scankit.p;

import android.content.Context;

import com.huawei.hms.scankit.core.AppContextHolder;
import com.huawei.hms.scankit.core.CacheRegistry;

/**
 * The reporter's start-up values, through {@link AppContextHolder}.
 */
public final class b {
    private b() {
    }

    public static Context a() {
        return AppContextHolder.getContext();
    }

    /** The app's current version. */
    public static void b(String version) {
        CacheRegistry.getInstance().getConfig().setAppVersion(version);
    }

    /** The app version of the previous start. */
    public static void c(String version) {
        CacheRegistry.getInstance().getConfig().setPreviousAppVersion(version);
    }

    /** The app id the sync tasks carry. */
    public static String f() {
        return AppContextHolder.getAppId();
    }
}
