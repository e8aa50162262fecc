/*
 * Collects the pairs of one analytics event in a LinkedHashMapPack through chainable put calls;
 * get returns the pack's own map, so later puts show up in it.
 */
package com.huawei.hms.framework.common.hianalytics;

import java.util.LinkedHashMap;

/** The values of one analytics event. */
public class HianalyticsBaseData {
    private final LinkedHashMapPack pack = new LinkedHashMapPack();

    public HianalyticsBaseData put(String key, String value) {
        pack.put(key, value);
        return this;
    }

    public HianalyticsBaseData put(String key, long value) {
        pack.put(key, value);
        return this;
    }

    /**
     * Copies entries in the given map's order; a null map is ignored, and the pack drops null keys
     * or values.
     */
    public HianalyticsBaseData put(LinkedHashMap<String, String> values) {
        if (values != null) {
            for (java.util.Map.Entry<String, String> entry : values.entrySet()) {
                pack.put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public LinkedHashMap<String, String> get() {
        return pack.getAll();
    }
}
