/*
 * Plain mutable holder for the Android ID and a metadata value. Both start as empty strings, and
 * the setters store whatever they are passed, null included.
 */
package com.huawei.hms.scankit.core;

/**
 * Device values read once and kept for the process.
 */
public class ConfigStore {
    private String androidId = "";
    private String metaDataValue = "";

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getMetaDataValue() {
        return metaDataValue;
    }

    public void setMetaDataValue(String metaDataValue) {
        this.metaDataValue = metaDataValue;
    }
}
