/*
 * Holds one reporter entry: the server URL kept in value, an enabled flag inside the nested
 * Settings, a debug flag, a timestamp, and fields for headers, identity, expiry, batching and what
 * may be collected. Every string field starts as an empty string. The copy constructor produces an
 * entry that shares no mutable object with its source.
 */
package com.huawei.hms.scankit.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one (tag, report type): the server URL and what may be collected and uploaded.
 */
public class CacheEntry {
    private String value = "";
    private Settings settings = new Settings();
    private boolean debugMode;
    private boolean cacheEnabled = true;
    private Map<String, String> customHeaders = new HashMap<>();
    private String channel = "";
    private String appId = "";
    private String deviceId = "";
    private String region = "";
    private String appVersion = "";
    private String userId = "";
    private String tag = "";
    private String source = "";
    private String recordSource = "";
    private long timestamp;
    /**
     * Defaults are expireDays 7 and batchSize 10; cacheEnabled and appInfoEnabled start true, and
     * the other switches start false.
     */
    private int expireDays = 7;
    private int batchSize = 10;
    private boolean deviceIdEnabled;
    private boolean androidIdEnabled;
    private boolean appInfoEnabled = true;
    private boolean wifiOnly;

    public CacheEntry() {
    }

    /**
     * Copies every field. Settings gets a new object with the same enabled flag, and the header
     * map becomes a new HashMap with the same entries, so later changes to either entry's settings
     * or headers do not reach the other.
     */
    public CacheEntry(CacheEntry other) {
        this.value = other.value;
        this.settings = new Settings();
        this.settings.enabled = other.settings.enabled;
        this.debugMode = other.debugMode;
        this.cacheEnabled = other.cacheEnabled;
        this.customHeaders = new HashMap<>(other.customHeaders);
        this.channel = other.channel;
        this.appId = other.appId;
        this.deviceId = other.deviceId;
        this.region = other.region;
        this.appVersion = other.appVersion;
        this.userId = other.userId;
        this.tag = other.tag;
        this.source = other.source;
        this.recordSource = other.recordSource;
        this.timestamp = other.timestamp;
        this.expireDays = other.expireDays;
        this.batchSize = other.batchSize;
        this.deviceIdEnabled = other.deviceIdEnabled;
        this.androidIdEnabled = other.androidIdEnabled;
        this.appInfoEnabled = other.appInfoEnabled;
        this.wifiOnly = other.wifiOnly;
    }

    /** The server URL. */
    public void setValue(String value) {
        // Null is stored as an empty string, so getValue and getServerUrl return an empty string
        // instead of null.
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the same field as getValue.
     */
    public String getServerUrl() {
        return value;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Reads the enabled flag of the nested Settings, so getSettings().setEnabled(false) makes this
     * return false.
     */
    public boolean isUploadEnabled() {
        return settings.enabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Map<String, String> getCustomHeaders() {
        // Returns the live map, so callers that add headers change this entry.
        return customHeaders;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegion() {
        return region;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public boolean isDeviceIdEnabled() {
        return deviceIdEnabled;
    }

    public boolean isAndroidIdEnabled() {
        return androidIdEnabled;
    }

    public boolean isAppInfoEnabled() {
        return appInfoEnabled;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * Switches of an entry.
     */
    public static class Settings {
        /**
         * Starts true, so a new entry reports upload as enabled until it is switched off.
         */
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
