package com.huawei.hms.scankit.core;

/**
 * Per-(tag, report type) identifier settings, read from the registered {@link CacheEntry}.
 */
public final class ValueCache {
    private ValueCache() {
    }

    /** A device id preset for the entry. */
    public static String get(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry == null ? "" : entry.getDeviceId();
    }

    /** Whether the Android id may be collected. */
    public static boolean isEnabled(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry != null && entry.isAndroidIdEnabled();
    }

    /** Whether the app id and name may be reported. */
    public static boolean isReady(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry != null && entry.isAppInfoEnabled();
    }

    public static String getKey(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry == null ? "" : entry.getUserId();
    }

    public static String getName(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry == null ? "" : entry.getAppId();
    }

    public static String getSecret(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry == null ? "" : entry.getRegion();
    }

    public static boolean hasCacheFlag(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry != null && entry.isCacheEnabled();
    }

    public static boolean hasSyncFlag(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry != null && entry.isUploadEnabled();
    }

    public static boolean hasPrefsFlag(String tag, String key) {
        CacheEntry entry = CacheAccessor.findEntry(tag, key);
        return entry != null && entry.isDebugMode();
    }

    /** Whether settings are registered for the tag and type. */
    public static boolean contains(String tag, String key) {
        return CacheAccessor.findEntry(tag, key) != null;
    }
}
