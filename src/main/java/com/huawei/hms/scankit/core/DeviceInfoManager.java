/*
 * Process-wide singleton that hands out per-app configuration, identifiers and a device id. Most
 * lookups go to ValueCache, CacheAccessor and ConfigResolver, keyed by package name and sign key,
 * and use the Context stored by init. The device id is cached in AppContextHolder and persisted in
 * PrefsStore; a new one is generated from a random UUID only when neither holds one. ConfigParams
 * adapts the ValueCache entries for one package and key into a ConfigSource so createSession can
 * resolve them.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import java.util.UUID;

public class DeviceInfoManager {
    /**
     * Set only by init; it stays null until init receives a non-null context.
     */
    public Context context;
    public static DeviceInfoManager instance;

    public static DeviceInfoManager getInstance() {
        // Locks on the class on every call, so concurrent first calls still create a single
        // instance.
        synchronized (DeviceInfoManager.class) {
            if (instance == null) {
                instance = new DeviceInfoManager();
            }
            return instance;
        }
    }

    public Outcome createSession(String packageName, String signKey) {
        // Hands resolution to the inherited resolve method, using the stored context.
        return new ConfigParams(packageName, signKey).resolve(context);
    }

    public String getDeviceId(boolean createIfMissing) {
        // Returns an empty string without touching any cache when creation is not requested.
        if (!createIfMissing) {
            return "";
        }
        String token = AppContextHolder.getCachedToken();
        // Lookup order is the in-memory cache, then preferences, then a fresh UUID; a value found
        // in preferences or newly generated is written back to the in-memory cache.
        if (TextUtils.isEmpty(token)) {
            String key = StringDecoder.decodeString("").intern();
            String prefsName = StringDecoder.decodeString("").intern();
            token = PrefsStore.getString(context, key, prefsName, "");
            if (TextUtils.isEmpty(token)) {
                token = UUID.randomUUID().toString()
                        .replace(StringDecoder.decodeString("").intern(), "");
                // A new id is saved right away, so later runs read the same value from
                // preferences.
                PrefsStore.putString(context, key, prefsName, token);
            }
            AppContextHolder.setCachedToken(token);
        }
        return token;
    }

    public void init(Context ctx) {
        // The first non-null context is kept, and later calls are ignored.
        if (this.context == null) {
            this.context = ctx;
        }
    }

    public Pair<String, String> getAppInfo(String packageName, String signKey) {
        // Returns an empty pair when the cache entry is not ready.
        if (ValueCache.isReady(packageName, signKey)) {
            String appId = CacheRegistry.getInstance().getAppConfig().getAppId();
            String appKey = CacheRegistry.getInstance().getAppConfig().getAppKey();
            // If either half is missing, both are reloaded and both cached values are replaced,
            // including the one that was present.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                Pair fetched = AppInfoLoader.loadAppInfo(context);
                CacheRegistry.getInstance().getAppConfig().setAppId((String) fetched.first);
                CacheRegistry.getInstance().getAppConfig().setAppKey((String) fetched.second);
                return fetched;
            }
            return new Pair<>(appId, appKey);
        }
        return new Pair<>("", "");
    }

    public String getTag(String packageName, String signKey) {
        return CacheAccessor.getTag(packageName, signKey);
    }

    public String getCachedValue(String packageName, String signKey) {
        return ConfigResolver.getCachedValue(context, packageName, signKey);
    }

    public String resolveValue(String packageName, String signKey) {
        return ConfigResolver.resolveValue(context, packageName, signKey);
    }

    public String getAlias(String packageName, String signKey) {
        return CacheAccessor.getUserId(packageName, signKey);
    }

    /**
     * Exposes the ValueCache values for one package name and sign key through the ConfigSource
     * accessors; decode decrypts through ConfigProvider.
     */
    private static class ConfigParams extends ConfigSource {
        public String packageName;
        public String signKey;

        public ConfigParams(String pkg, String key) {
            this.packageName = pkg;
            this.signKey = key;
        }

        @Override
        public String getPrimary() {
            return ValueCache.getKey(packageName, signKey);
        }

        @Override
        public String decode(String raw) {
            return ConfigProvider.getInstance().decrypt(raw);
        }

        @Override
        public String getSecondary() {
            return ValueCache.getName(packageName, signKey);
        }

        @Override
        public String getTertiary() {
            return ValueCache.getSecret(packageName, signKey);
        }

        @Override
        public int getFlags() {
            // Bit mask of flags: 4 for cache, 2 for sync and 1 for prefs. Cache and prefs together
            // give 5.
            int result = 0;
            if (ValueCache.hasCacheFlag(packageName, signKey)) {
                result |= 4;
            }
            if (ValueCache.hasSyncFlag(packageName, signKey)) {
                result |= 2;
            }
            if (ValueCache.hasPrefsFlag(packageName, signKey)) {
                result |= 1;
            }
            return result;
        }
    }
}
