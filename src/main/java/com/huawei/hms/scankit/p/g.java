package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.DataSyncTask;

/**
 * {@link DataSyncTask} under its short name.
 */
public class g extends DataSyncTask implements i {
    public g(String tag, String type, String id) {
        super(tag, type, id);
    }
}
