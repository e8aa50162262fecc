/*
 * Answers get in a fixed order: a fresh RAM entry, then a fresh storage entry (copied into RAM),
 * then a collector call when allowed, then expired entries if the request permits a reserve, and
 * finally whatever the collector gave. Collected values that are not empty go into both caches
 * with the current time; empty texts and collections are never cached. set fills the per-key
 * valid-time maps and DimConfig, which later get calls read. Any exception inside get or set is
 * logged, and get then returns null.
 */
package com.getui.gtc.dim;

import android.content.Context;
import android.text.TextUtils;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.dim.config.CacheValue;
import com.getui.gtc.dim.config.DimConfig;
import com.getui.gtc.dim.database.DimTable;
import com.getui.gtc.dim.deviceinfo.DeviceInfo;
import com.getui.gtc.dim.util.GtcLog;
import com.getui.gtc.util.dim.DimInitializer;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device-information manager: answers a key with a value from DeviceInfo, kept in a RAM and a storage cache
 * (DimTable). A request's valid times below 0 take the configured ones (set), 0 asks for a fresh value;
 * useExpiredCacheForReserve gives an expired cached value when a fresh one cannot be had; NOT_ALLOW answers
 * from the caches only.
 */
public final class DimManager {
    public static final String KEY_INSTALLED_PACKAGES = "installedPackages";
    public static final String KEY_INSTALLED_PACKAGES_MODE2 = "installedPackagesMode2";
    public static final String KEY_INSTALLED_PACKAGES_MODE4 = "installedPackagesMode4";
    public static final String KEY_WIFI_INFO = "wifiInfo";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_SUBSCRIBER_ID = "subscriberId";
    public static final String KEY_ANDROID_ID = "androidId";
    public static final String KEY_OAID = "oaid";
    public static final String KEY_SERIAL_NUMBER = "serialNumber";
    public static final String KEY_MAC_ADDRESS = "macAddress";
    public static final String KEY_SCAN_RESULTS = "scanResults";
    public static final String KEY_CID = "cid";

    /** set: RAM cache valid time (ms) of a key */
    public static final String TYPE_RAM_VALID_TIME = "ramValidTime";
    /** set: storage cache valid time (ms) of a key */
    public static final String TYPE_STORAGE_VALID_TIME = "storageValidTime";
    /** set: an int setting of a key (DimConfig.configMap) */
    public static final String TYPE_INT = "int";
    /** set: the brand map text (DimConfig.loadConfig) */
    public static final String TYPE_BRAND_MAP = "brandMap";
    /** set: the custom brand map text (DimConfig.loadLowerCaseConfig) */
    public static final String TYPE_CUSTOM_BRAND_MAP = "customBrandMap";

    /**
     * RAM valid time used when neither the request nor set gives one: one minute.
     */
    private static final long DEFAULT_RAM_VALID_TIME = 60 * 1000L;
    private static final DimManager INSTANCE = new DimManager();

    /**
     * ConcurrentHashMap rejects null keys, so a request without a key throws here and the catch
     * turns it into a null result.
     */
    private final Map<String, CacheValue> ramCache = new ConcurrentHashMap<>();
    private final Map<String, Long> ramValidTimes = new ConcurrentHashMap<>();
    private final Map<String, Long> storageValidTimes = new ConcurrentHashMap<>();
    /**
     * Volatile so a table set on one thread is seen by get on another; while null, storage is
     * skipped entirely.
     */
    private volatile DimTable table;

    private DimManager() {
    }

    public static DimManager getInstance() {
        return INSTANCE;
    }

    public void setTable(DimTable table) {
        this.table = table;
    }

    public <T> T get(String key) {
        return get(new DimRequest.Builder().key(key).build());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DimRequest request) {
        try {
            // Called so the initializer singleton exists before any lookup.
            DimInitializer.InstanceHolder.getInstance();
            String key = request.getKey();
            long now = System.currentTimeMillis();
            // Example: a request time of -1 with 30000 given by set gives 30000; with nothing set
            // it gives 60000.
            long ramValid = request.getRamCacheValidTime() >= 0 ? request.getRamCacheValidTime()
                    : (ramValidTimes.containsKey(key) ? ramValidTimes.get(key) : DEFAULT_RAM_VALID_TIME);
            // With nothing set storage defaults to 0, so a stored entry is never fresh and serves
            // only as a reserve.
            long storageValid = request.getStorageCacheValidTime() >= 0 ? request.getStorageCacheValidTime()
                    : (storageValidTimes.containsKey(key) ? storageValidTimes.get(key) : 0L);

            CacheValue ram = ramCache.get(key);
            // Example: collected at 1000 ms, now 50000, valid 60000 gives 49000 < 60000, a hit; a
            // valid time of 0 fails this test.
            if (ram != null && now - ram.time < ramValid) {
                return (T) ram.value;
            }
            CacheValue stored = null;
            // Storage is read only when it could be fresh or may serve as a reserve.
            if (table != null && (storageValid > 0 || request.isUseExpiredCacheForReserve())) {
                stored = table.getByKey(key);
            }
            if (stored != null && now - stored.time < storageValid) {
                // Promoted with its original timestamp, so the RAM age still counts from
                // collection, not from this read.
                ramCache.put(key, stored);
                return (T) stored.value;
            }
            Object value = null;
            // NOT_ALLOW, or a null allowSysCall, skips the collector and leaves value null.
            if (request.getAllowSysCall() == AllowSysCall.ALL_ALLOW) {
                value = collect(key, GtcProvider.context());
                // Empty results fall through to the reserve step without touching either cache.
                if (!isEmpty(value)) {
                    ramCache.put(key, new CacheValue(value, now));
                    if (table != null) {
                        table.saveValue(key, value);
                    }
                    return (T) value;
                }
            }
            if (request.isUseExpiredCacheForReserve()) {
                // By this point any RAM entry is expired; it is preferred over the stored one.
                if (ram != null) {
                    return (T) ram.value;
                }
                if (stored != null) {
                    return (T) stored.value;
                }
            }
            // Here value is null or an empty text or collection from the collector.
            return (T) value;
        } catch (Throwable e) {
            GtcLog.warn(e);
            return null;
        }
    }

    /**
     * Server-given setting of a key (see the TYPE_ constants); unknown types are ignored.
     */
    public void set(String type, String key, String value) {
        // A value that does not parse as a number is caught and logged, leaving the earlier
        // setting in place.
        try {
            if (TYPE_RAM_VALID_TIME.equals(type)) {
                ramValidTimes.put(key, Long.parseLong(value));
            } else if (TYPE_STORAGE_VALID_TIME.equals(type)) {
                storageValidTimes.put(key, Long.parseLong(value));
            } else if (TYPE_INT.equals(type)) {
                DimInitializer.InstanceHolder.getInstance();
                DimConfig.InstanceHolder.getInstance().configMap.put(key, Integer.parseInt(value));
            } else if (TYPE_BRAND_MAP.equals(type)) {
                DimConfig.loadConfig(value);
            } else if (TYPE_CUSTOM_BRAND_MAP.equals(type)) {
                DimConfig.loadLowerCaseConfig(value);
            }
        } catch (Throwable e) {
            GtcLog.warn(e);
        }
    }

    /**
     * Each known key calls one collector; unknown and null keys give null.
     */
    private static Object collect(String key, Context context) {
        if (key == null) {
            return null;
        }
        switch (key) {
            case KEY_INSTALLED_PACKAGES:
                return DeviceInfo.getInstalledPackages(context);
            case KEY_INSTALLED_PACKAGES_MODE2:
                return DeviceInfo.queryActivityPackages(context);
            case KEY_INSTALLED_PACKAGES_MODE4:
                return DeviceInfo.getPackagesFromExternalDirs(context);
            case KEY_WIFI_INFO:
                return DeviceInfo.getWifiInfo(context);
            case KEY_DEVICE_ID:
                return DeviceInfo.getDeviceId(context);
            case KEY_SUBSCRIBER_ID:
                return DeviceInfo.getImsi(context);
            case KEY_ANDROID_ID:
                return DeviceInfo.getSecureAndroidId(context);
            case KEY_OAID:
                String oaid = DeviceInfo.getOaid(context);
                // Falls back to the cached id when the fresh one is null or empty.
                return TextUtils.isEmpty(oaid) ? DeviceInfo.getCachedId(context) : oaid;
            case KEY_SERIAL_NUMBER:
                return DeviceInfo.getReflectedId(context);
            case KEY_MAC_ADDRESS:
                return DeviceInfo.getMacAddress(context);
            case KEY_SCAN_RESULTS:
                return DeviceInfo.getWifiScanResults(context);
            case KEY_CID:
                // The current in-memory id, which may be null before it is known.
                return DeviceIdManager.deviceId;
            default:
                return null;
        }
    }

    /**
     * Only null, zero-length text and empty collections count as empty; an empty map or array does
     * not.
     */
    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }
}
