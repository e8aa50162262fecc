package com.huawei.hms.framework.network.grs.storage;

/** A string store read by key. */
public interface GrsKeyValueStore {
    String getValue(String key, String defValue);
}
