package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.CacheAccessor;
import com.huawei.hms.scankit.core.CacheEntry;

/**
 * Per-(tag, type) settings, through {@link CacheAccessor}.
 */
public final class c {
    private c() {
    }

    public static int m(String tag, String type) {
        return CacheAccessor.getExpireDays(tag, type);
    }

    public static String i(String tag, String type) {
        return CacheAccessor.getServerUrl(tag, type);
    }

    public static boolean o(String tag, String type) {
        return CacheAccessor.isUploadEnabled(tag, type);
    }

    public static long e(String tag, String type) {
        return CacheAccessor.getTimestamp(tag, type);
    }

    public static void a(String tag, String type, long time) {
        CacheAccessor.setTimestamp(tag, type, time);
    }

    /** Whether uploads wait for a network of one type. */
    public static boolean a(String tag, String type) {
        CacheEntry entry = CacheAccessor.findEntry(tag, type);
        return entry != null && entry.isWifiOnly();
    }

    /** The suffix of the prefs names of an instance. */
    public static String d(String tag, String type) {
        return CacheAccessor.getAppId(tag, type);
    }
}
