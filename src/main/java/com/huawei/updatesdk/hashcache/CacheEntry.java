/*
 * Holds a hash together with the last update time and version code it was stored with, through
 * plain unchecked getters and setters.
 */
package com.huawei.updatesdk.hashcache;

/**
 * A cached APK hash with the package stamp it belongs to.
 */
public class CacheEntry {

    /**
     * Null until setHash is called.
     */
    private String hash;

    private long lastUpdateTime;

    private int versionCode;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
