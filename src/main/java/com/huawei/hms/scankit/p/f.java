/*
 * An event report task that is also typed as i, so it can be submitted to a j queue.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.EventReportTask;

import org.json.JSONObject;

/**
 * {@link EventReportTask} under its short name.
 */
public class f extends EventReportTask implements i {
    public f(String event, JSONObject data, String tag, String type, long time) {
        super(event, data, tag, type, time);
    }
}
