package com.xiaomi.stats.cache;

import com.xiaomi.stats.model.BaseRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store of event records: kept in the controller's map, written to files, then uploaded.
 */
public interface EventCallback {
    void processCacheFiles();

    void addMessage(BaseRecord record);

    void setMessageMap(HashMap<String, ArrayList<BaseRecord>> messageMap);

    void flushMessages();

    /** Writes the pending records to files, then uploads the files. */
    default void upload() {
        flushMessages();
        processCacheFiles();
    }
}
