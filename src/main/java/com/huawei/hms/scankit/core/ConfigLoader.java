/*
 * Copies the map returned by Q.a for a context, tag and type into a new HashMap whose values are
 * new ArrayLists. Callers can add or remove keys and list entries without touching the map Q.a
 * gave back, while the list elements themselves are shared.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import com.huawei.hms.scankit.p.J;
import com.huawei.hms.scankit.p.Q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the cached event batches, through {@link Q}.
 */
public final class ConfigLoader {
    private ConfigLoader() {
    }

    public static Map<String, List<ScanResultJson>> loadMerged(Context context, String tag, String type) {
        Map<String, List<ScanResultJson>> result = new HashMap<>();
        for (Map.Entry<String, List<J>> entry : Q.a(context, tag, type).entrySet()) {
            result.put(entry.getKey(), new ArrayList<ScanResultJson>(entry.getValue()));
        }
        return result;
    }
}
