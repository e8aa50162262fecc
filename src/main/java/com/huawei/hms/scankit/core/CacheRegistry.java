/*
 * Keeps one process-wide instance, created when the class loads, that maps tags to their NodeLinks
 * and owns one ConfigStore, one AppConfig and one Config. Callers reach all four through
 * getInstance, so every part of the reporter sees the same settings and the same Context stored at
 * start.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide registry of the reporter: settings per tag, app identity and the context given at start.
 */
public final class CacheRegistry {
    private static final CacheRegistry INSTANCE = new CacheRegistry();

    /**
     * Wrapped with Collections.synchronizedMap so each single get or put locks the map;
     * LinkedHashMap keeps tags in the order they were first registered.
     */
    private final Map<String, NodeLinks> entries = Collections.synchronizedMap(new LinkedHashMap<String, NodeLinks>());
    private final ConfigStore configStore = new ConfigStore();
    private final AppConfig appConfig = new AppConfig();
    private final Config config = new Config();

    private CacheRegistry() {
    }

    public static CacheRegistry getInstance() {
        return INSTANCE;
    }

    public NodeLinks getByKey(String tag) {
        return entries.get(tag);
    }

    public void register(String tag, NodeLinks links) {
        // Replaces any NodeLinks already stored under the same tag, and the tag keeps its original
        // position in the order.
        entries.put(tag, links);
    }

    public Set<String> getTags() {
        // Returns a live view backed by the map, not a copy, so tags registered later appear in
        // it. Iterating it is not covered by the map's per-call locking.
        return entries.keySet();
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The app id and key the reports carry.
     */
    public static final class AppConfig {
        /**
         * Both start as empty strings, and the setters store whatever they are given, including
         * null.
         */
        private String appId = "";
        private String appKey = "";

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

    /**
     * What the reporter was started with, and the values it keeps for the session.
     */
    public static final class Config {
        /**
         * Holds a strong reference for the life of the process, because the registry is a static
         * singleton.
         */
        private Context context;
        private String packageName = "";
        private String extraInfo = "";
        private String sdkVersion = "";
        private String appVersion = "";
        private String previousAppVersion = "";
        private String cachedToken = "";
        private String secret = "";
        private int maxSizeMb = 5;

        public void setContext(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setSdkVersion(String sdkVersion) {
            // Only this setter turns null into an empty string; the other setters of Config store
            // null as given.
            this.sdkVersion = sdkVersion == null ? "" : sdkVersion;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setPreviousAppVersion(String previousAppVersion) {
            this.previousAppVersion = previousAppVersion;
        }

        public String getPreviousAppVersion() {
            return previousAppVersion;
        }

        public String getCachedToken() {
            return cachedToken;
        }

        public void setCachedToken(String cachedToken) {
            this.cachedToken = cachedToken;
        }

        public String getSecret() {
            return secret;
        }

        public int getMaxSizeMb() {
            return maxSizeMb;
        }
    }
}
