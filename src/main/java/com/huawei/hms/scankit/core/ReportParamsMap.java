package com.huawei.hms.scankit.core;

import java.util.LinkedHashMap;

/**
 * Report parameters starting with the app and device facts a collector gathered.
 */
final class ReportParamsMap extends LinkedHashMap<String, String> {
    ReportParamsMap(AppInfoCollector collector) {
        putAll(collector.infoMap);
    }
}
