/*
 * Hands out GrsUrlFetcher objects by key, reusing one cached instance for each non-empty key.
 */
package com.huawei.updatesdk.urlfetch;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResolverRegistry {

    private final static Map<String, GrsUrlFetcher> instances = new ConcurrentHashMap<>();

    /**
     * 传入关心的slot，获取对应的GrsUrlFetcher对象
     */
    public static GrsUrlFetcher forKey(String key) {
        // A null or empty key gets a fresh PackageVerifier that is never cached.
        if (TextUtils.isEmpty(key)) {
            return new PackageVerifier();
        }

        if (instances.containsKey(key)) {
            return instances.get(key);
        } else {
            // Only the one fixed decoded key maps to an AssetUrlFetcher; every other key gets a
            // PackageVerifier.
            instances.put(key, StringDecoder.decodeString("").intern().equals(key)
                    ? new AssetUrlFetcher() : new PackageVerifier());
            return instances.get(key);
        }
    }
}
