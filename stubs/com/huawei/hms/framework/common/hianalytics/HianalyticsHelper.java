/*
 * Stand-in for the analytics library's HianalyticsHelper (outside code, not in any registry here).
 * It records each event in memory instead of uploading it; reporting is off until setEnableReport(true).
 */
package com.huawei.hms.framework.common.hianalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HianalyticsHelper {
    private static final HianalyticsHelper INSTANCE = new HianalyticsHelper();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "hianalytics");
        thread.setDaemon(true);
        return thread;
    });

    private final List<LinkedHashMap<String, String>> events = new ArrayList<>();

    private volatile boolean enableReport;

    public static HianalyticsHelper getInstance() {
        return INSTANCE;
    }

    public void setEnableReport(boolean enable) {
        enableReport = enable;
    }

    public boolean isEnableReportNoSeed(Context context) {
        return enableReport && context != null;
    }

    public ExecutorService getReportExecutor() {
        return executor;
    }

    public synchronized void onEvent(LinkedHashMap<String, String> data, String eventId) {
        if (!enableReport || data == null) {
            return;
        }
        events.add(new LinkedHashMap<>(data));
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<LinkedHashMap<String, String>> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void clear() {
        events.clear();
    }
}
