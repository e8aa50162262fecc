/*
 * Resolves configuration values for a package and key. getCachedValue returns what ValueCache.get
 * gives for the pair when it is non-empty, and otherwise falls through to getAndroidIdValue.
 * resolveValue sends a small set of keys to loadMetaDataValue and logs any other key. Both loaders
 * store results in the ConfigStore from the CacheRegistry singleton, filling it from AppInfoHelper
 * only while the stored value is empty.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

/**
 * 配置值获取类
 *
 */
public abstract class ConfigResolver {
    /**
     * 获取配置值(先检查缓存，再调用获取配置值方法)
     *
     * @param context context
     * @param key     配置值对应key
     * @return String 配置值
     */
    public static String getCachedValue(Context context, String packageName, String key) {
        if (!TextUtils.isEmpty(ValueCache.get(packageName, key))) {
            return ValueCache.get(packageName, key);
        }
        Logger2.info(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        return getAndroidIdValue(context, packageName, key);

    }

    /**
     * 获取配置值
     *
     * @param context context
     * @param key     配置值对应key
     * @return String 配置值
     */
    public static String resolveValue(Context context, String packageName, String key) {
        // key must be non-null, since key.equals is called on it; each matched key takes the same
        // meta-data path, and any other key gives an empty string.
        if (key.equals(StringDecoder.decodeString("").intern())) {
            return loadMetaDataValue(context, packageName, key);
        }
        if (key.equals(StringDecoder.decodeString("").intern())) {
            return loadMetaDataValue(context, packageName, key);
        }
        if (key.equals(StringDecoder.decodeString("").intern())) {
            return loadMetaDataValue(context, packageName, key);
        }
        if (key.equals(StringDecoder.decodeString("").intern())) {
            return loadMetaDataValue(context, packageName, key);
        }

        String msg = StringDecoder.decodeString("").intern() + key;
        Logger2.warn(StringDecoder.decodeString("").intern(), msg);
        return "";
    }

    public static String getAndroidIdValue(Context context, String packageName, String key) {
        // ANDROID_ID is read only when ValueCache.isEnabled allows it; the read value is stored
        // through ConfigStore, but the result comes from AppContextHolder.getAndroidId.
        if (ValueCache.isEnabled(packageName, key)) {
            if (TextUtils.isEmpty(AppContextHolder.getAndroidId())) {
                String androidId = AppInfoHelper.getAndroidId(context);
                ConfigStore oemInfoCache = CacheRegistry.getInstance().getConfigStore();
                oemInfoCache.setAndroidId(androidId);
            }
            return AppContextHolder.getAndroidId();
        }
        return "";
    }

    public static String loadMetaDataValue(Context context, String packageName, String key) {
        if (!TextUtils.isEmpty(CacheAccessor.getChannel(packageName, key))) {
            return CacheAccessor.getChannel(packageName, key);
        }
        ConfigStore oemInfoCache = CacheRegistry.getInstance().getConfigStore();
        // Meta-data is read only while the stored value is empty; a rejected value stores an empty
        // string, so the next call reads the manifest again.
        if (TextUtils.isEmpty(oemInfoCache.getMetaDataValue())) {
            String metaData = AppInfoHelper.getMetaDataString(context);
            // A value that fails the 256-character LengthValidator check is replaced with an empty
            // string before it is stored.
            String value = LengthValidator.isValid(
                    StringDecoder.decodeString("").intern(), metaData, 256) ? metaData
                    : "";
            oemInfoCache.setMetaDataValue(value);
        }
        return oemInfoCache.getMetaDataValue();
    }

}
