/*
 * Reads per-entry settings from the registry singleton in two steps: first it picks a NodeLinks
 * collection by entry type, then a CacheEntry by key. Each getter returns a fixed default when
 * either step finds nothing. The defaults are an empty string for text fields, null for custom
 * headers, 0 for the timestamp, 7 for expire days, 10 for batch size, true for the upload and
 * cache flags, and false for the debug and device-id flags. setTimestamp writes only when the
 * entry exists and otherwise does nothing.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.Map;

public abstract class CacheAccessor {
    public static void setTimestamp(String entryType, String key, long timeStamp) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            entry.setTimestamp(timeStamp);
        }
    }

    public static boolean isDebugMode(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            return entry.isDebugMode();
        }
        return false;
    }

    public static boolean isUploadEnabled(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            return entry.isUploadEnabled();
        }
        return true;
    }

    public static Map<String, String> getCustomHeaders(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            return entry.getCustomHeaders();
        }
        // Callers get null, not an empty map, when no entry exists, so they must check before
        // iterating.
        return null;
    }

    public static String getChannel(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getChannel() : "";
    }

    public static long getTimestamp(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            return entry.getTimestamp();
        }
        return 0;
    }

    public static CacheEntry findEntry(String entryType, String key) {
        // A missing type yields null here, and every getter turns that null into its default.
        NodeLinks skipList = CacheRegistry.getInstance().getByKey(entryType);
        if (skipList == null) {
            return null;
        }
        // One key falls back to a second entry when its own is missing
        if (StringDecoder.decodeString("").intern().equals(key)) {
            // The entry stored under the first alternative key wins; the other is tried only when
            // that one is absent.
            CacheEntry value = skipList.getByKey(StringDecoder.decodeString("").intern());
            return value != null ? value : skipList.getByKey(StringDecoder.decodeString("").intern());
        }
        return skipList.getByKey(key);
    }

    public static String getAppId(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            return entry.getAppId();
        }
        return "";
    }

    public static String getServerUrl(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getServerUrl() : "";
    }

    public static String getDeviceId(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getDeviceId() : "";
    }

    public static String getRegion(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getRegion() : "";
    }

    public static String getAppVersion(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getAppVersion() : "";
    }

    public static String getUserId(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getUserId() : "";
    }

    public static int getExpireDays(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getExpireDays() : 7;
    }

    public static int getBatchSize(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getBatchSize() : 10;
    }

    public static boolean isCacheEnabled(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        if (entry != null) {
            return entry.isCacheEnabled();
        }
        return true;
    }

    public static String getTag(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getTag() : "";
    }

    public static String getSource(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getSource() : "";
    }

    public static String getRecordSource(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null ? entry.getRecordSource() : "";
    }

    /** Whether a device id may be created and reported for the entry. */
    public static boolean isStale(String entryType, String key) {
        CacheEntry entry = findEntry(entryType, key);
        return entry != null && entry.isDeviceIdEnabled();
    }
}
