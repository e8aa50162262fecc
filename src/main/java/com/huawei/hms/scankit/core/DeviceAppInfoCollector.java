/*
 * Copies the entries of a Bundle into a report parameter map and hands it to
 * BufferedReportManager, but only when the bundle is non-null and isDevelopmentEnabled() holds.
 * Every failure is logged and swallowed, so callers never see an exception from collectBundle.
 */
package com.huawei.hms.scankit.core;

import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.feature.DynamicModuleInitializer;

import java.util.LinkedHashMap;

public final class DeviceAppInfoCollector extends AppInfoCollector {
    public DeviceAppInfoCollector() {
        super(null, DynamicModuleInitializer.getContext());
    }

    public void collectBundle(Bundle bundle) {
        String activityName = StringDecoder.decodeString("").intern();
        String primaryKeyStr = StringDecoder.decodeString("").intern();
        if (bundle != null && isDevelopmentEnabled()) {
            LinkedHashMap<String, String> bundleMap;
            BufferedReportManager reportManager;
            try {
                // An Integer under the primary key is replaced in the caller's bundle itself by
                // its string form from getPrimaryKey, before the copy below reads it.
                if (bundle.containsKey(primaryKeyStr) && (bundle.get(primaryKeyStr) instanceof Integer)) {
                    bundle.putString(primaryKeyStr, AppInfoCollector.getPrimaryKey(bundle.getInt(primaryKeyStr)));
                }
                bundleMap = new ReportParamsMap(this);
                // Every value is stored as String.valueOf, so a null value becomes the text
                // "null".
                for (String key : bundle.keySet()) {
                    bundleMap.put(key, String.valueOf(bundle.get(key)));
                }
                reportManager = BufferedReportManager.getInstance();
            } catch (RuntimeException e) {
                Logger2.error(activityName, StringDecoder.decodeString("").intern());
                return;
            } catch (Exception e2) {
                Logger2.error(activityName, StringDecoder.decodeString("").intern());
                return;
            }
            String eventName = StringDecoder.decodeString("").intern();
            try {
                reportManager.report(eventName, bundleMap);
            } catch (RuntimeException e) {
                Logger2.error(activityName, StringDecoder.decodeString("").intern());
            } catch (Exception e2) {
                Logger2.error(activityName, StringDecoder.decodeString("").intern());
            }
        }
    }
}
