/*
 * Gathers statistics for one scan session and sends them as a report event. The constructor fills
 * the inherited info map with a UTC timestamp, a random UUID and the caller's execution id.
 * getOsInfo marks the start time, and setScanResults or setScanCount record the outcome.
 * getAppVersion then reports the count, the elapsed time and the two type keys and resets them for
 * the next session.
 */
package com.huawei.hms.scankit.core;

import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.feature.DynamicModuleInitializer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.LinkedHashMap;
import java.util.UUID;

public final class ScanReport extends AppInfoCollector {
    /**
     * -1001 marks that no result has been recorded yet; it is reported as is if nothing set the
     * count.
     */
    private int scanCount = -1001;
    protected String scanType;
    protected String scanTypeForm;

    public ScanReport(Bundle bundle, String executionId) {
        super(bundle, DynamicModuleInitializer.getContext() == null ? null : DynamicModuleInitializer.getContext().getApplicationContext());
        this.scanType = AppInfoCollector.defaultPrimary;
        this.scanTypeForm = AppInfoCollector.defaultSecondary;
        LinkedHashMap<String, String> infoMap = this.infoMap;
        infoMap.put(StringDecoder.decodeString("").intern(), new UtcDateFormat(this, StringDecoder.decodeString("").intern()).format(Long.valueOf(System.currentTimeMillis())));
        this.infoMap.put(StringDecoder.decodeString("").intern(), UUID.randomUUID().toString());
        this.infoMap.put(StringDecoder.decodeString("").intern(), executionId);
    }

    private void resetState() {
        this.scanCount = -1001;
        this.scanType = AppInfoCollector.defaultPrimary;
        this.scanTypeForm = AppInfoCollector.defaultSecondary;
    }

    /**
     * A null array leaves the state unchanged. The count is the array length, and the type fields
     * keep only the last scan's keys. An empty array gives count 0 and keeps the defaults.
     */
    public void setScanResults(HmsScan[] scans) {
        if (scans != null) {
            this.scanCount = scans.length;
            for (HmsScan scan : scans) {
                this.scanType = AppInfoCollector.getPrimaryKey(scan.scanType);
                this.scanTypeForm = AppInfoCollector.getSecondaryKey(scan.scanTypeForm);
            }
        }
    }

    // Records the start time of the scan
    public void getOsInfo() {
        this.lastUpdated = System.currentTimeMillis();
    }

    // Reports the collected scan statistics and resets them
    public void getAppVersion() {
        String str = StringDecoder.decodeString("").intern();
        try {
            // Reporting and reset happen only when development mode is enabled; otherwise the
            // values stay until the next call.
            if (isDevelopmentEnabled()) {
                ReportParamsMap reportMap = new ReportParamsMap(this);
                reportMap.put(StringDecoder.decodeString("").intern(), String.valueOf(this.scanCount));
                // Elapsed time is measured from lastUpdated, so it has meaning only after
                // getOsInfo has set it.
                reportMap.put(StringDecoder.decodeString("").intern(), String.valueOf(System.currentTimeMillis() - this.lastUpdated));
                reportMap.put(StringDecoder.decodeString("").intern(), this.scanType);
                reportMap.put(StringDecoder.decodeString("").intern(), this.scanTypeForm);
                BufferedReportManager.getInstance().report(StringDecoder.decodeString("").intern(), reportMap);
                resetState();
            }
        } catch (NullPointerException unused) {
            Logger2.error(str, StringDecoder.decodeString("").intern());
        } catch (Exception unused2) {
            Logger2.error(str, StringDecoder.decodeString("").intern());
        }
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }
}
