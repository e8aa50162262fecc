package com.xiaomi.stats.cache;

import com.xiaomi.stats.model.BaseRecord;

import java.util.HashMap;

/**
 * The store of performance records: merged in the controller's map, written to files, then uploaded.
 */
public interface CacheStore {
    void uploadCachedFiles();

    void addRecord(BaseRecord record);

    void setCacheMap(HashMap<String, HashMap<String, BaseRecord>> cacheMap);

    void flush();

    /** Writes the pending records to files, then uploads the files. */
    default void upload() {
        flush();
        uploadCachedFiles();
    }
}
