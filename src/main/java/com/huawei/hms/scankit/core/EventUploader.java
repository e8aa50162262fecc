/*
 * Keeps only the events that are also instances of J, in their original order, and hands them with
 * tag, type and appId to a new N. flush calls that N's a(). Events of any other type are dropped.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.p.J;
import com.huawei.hms.scankit.p.N;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads one batch of cached events, through {@link N}.
 */
public final class EventUploader {
    private final N uploader;

    public EventUploader(List<ScanResultJson> events, String tag, String type, String appId) {
        List<J> records = new ArrayList<>();
        for (ScanResultJson event : events) {
            if (event instanceof J) {
                records.add((J) event);
            }
        }
        this.uploader = new N(records, tag, type, appId);
    }

    public void flush() {
        uploader.a();
    }
}
