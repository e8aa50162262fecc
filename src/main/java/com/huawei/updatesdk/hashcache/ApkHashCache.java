/*
 * Returns a digest of an installed package's APK file, caching it in memory per package name and
 * persisting it in SettingsStore so it survives restarts. A call first tries the in-memory entry,
 * then compares a stored stamp built from the package's update time, version code and name, and
 * recomputes the file digest only when the stamp changed or no hash was stored. The memory map is
 * filled only through getHash.
 */
package com.huawei.updatesdk.hashcache;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.cache.FileUtils;
import com.huawei.updatesdk.support.storage.SettingsStore;

import java.util.HashMap;
import java.util.Map;

public class ApkHashCache {
    /**
     * Keyed by package name; each entry holds the hash plus the update time and version code it
     * was computed for.
     */
    private final Map<String, CacheEntry> cacheEntries;

    private static ApkHashCache instance;

    private ApkHashCache() {
        cacheEntries = new HashMap<String, CacheEntry>();
    }

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls do not create
     * two.
     */
    public static synchronized ApkHashCache getInstance() {
        if (null == instance) {
            instance = new ApkHashCache();
        }

        return instance;
    }

    public String getHash(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.packageName == null ||
                TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
            return null;
        }

        CacheEntry cacheEntry = this.cacheEntries.get(packageInfo.packageName);
        if (cacheEntry != null) {
            // Both the update time and version code must match, otherwise the entry is stale and
            // the persisted path below runs.
            if (cacheEntry.getLastUpdateTime() == packageInfo.lastUpdateTime &&
                    cacheEntry.getVersionCode() == packageInfo.versionCode) {
                return cacheEntry.getHash();
            }
        }

        // The stored stamp tells whether the persisted hash still matches the installed package.
        StringBuilder sb = new StringBuilder();
        // Example: lastUpdateTime 1000, versionCode 5, package "a.b" gives the stamp "10005a.b".
        sb.append(packageInfo.lastUpdateTime).append(packageInfo.versionCode).append(packageInfo.packageName);
        String stampKey = StringDecoder.decodeString("").intern() + packageInfo.packageName;
        String hashKey = StringDecoder.decodeString("").intern() + packageInfo.packageName;
        boolean equals = TextUtils.equals(sb.toString(), SettingsStore.getInstance().getString(stampKey));
        // The new stamp is saved before hashing, but the local flag still holds the old comparison
        // result, so the hash below is still recomputed.
        if (!equals) {
            SettingsStore.getInstance().putString(stampKey, sb.toString());
        }

        String storedHash = SettingsStore.getInstance().getString(hashKey);
        String hash;
        // A stale stamp forces a new digest even when a stored hash exists.
        if (TextUtils.isEmpty(storedHash) || !equals) {
            hash = FileUtils.computeFileDigest(packageInfo.applicationInfo.sourceDir,
                    StringDecoder.decodeString("").intern());
            SettingsStore.getInstance().putString(hashKey, hash);
        } else {
            hash = storedHash;
        }

        CacheEntry newEntry = new CacheEntry();
        newEntry.setHash(hash);
        newEntry.setLastUpdateTime(packageInfo.lastUpdateTime);
        newEntry.setVersionCode(packageInfo.versionCode);
        // Replaces any earlier entry for this package.
        this.cacheEntries.put(packageInfo.packageName, newEntry);
        return hash;
    }
}
