/*
 * Builds one Hianalytics event from a batch of GrsResponse objects and sends it. run records the
 * start time and the network type, and places one chosen response at the top level of the event.
 * It then serializes the remaining responses into the shared JSON array and logs and sends the
 * event. Both the response list and the JSON array passed in are changed as it runs.
 */
package com.huawei.hms.framework.network.grs.client;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;
import com.huawei.hms.framework.common.hianalytics.HianalyticsHelper;
import com.huawei.hms.framework.network.grs.c.b.GrsHianalyticsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the GRS client report and hands it to Hianalytics.
 *
 */
final class ReportTask implements Runnable {
    final long startTime;

    final Context context;

    /**
     * run modifies this list: the response chosen for the top level is removed from it.
     */
    final ArrayList<GrsResponse> reports;

    /**
     * Each remaining response is appended here; entries already present are kept and sent along
     * with them.
     */
    final JSONArray reportArray;

    ReportTask(long startTime, Context context, ArrayList<GrsResponse> reports, JSONArray reportArray) {
        this.startTime = startTime;
        this.context = context;
        this.reports = reports;
        this.reportArray = reportArray;
    }

    @Override
    public void run() {
        // build GrsReportData
        HianalyticsBaseData grsReportData = new GrsHianalyticsData();
        grsReportData.put(StringDecoder.decodeString("").intern(), startTime);
        long start = NetworkUtil.getNetworkType(context);
        grsReportData.put(StringDecoder.decodeString("").intern(), start);
        boolean handleSuccess = false;
        // The first successful response found is the one reported at the top level, and the loop
        // stops there.
        for (Iterator<GrsResponse> it = reports.iterator(); it.hasNext(); ) {
            GrsResponse report = it.next();
            if (report.isSuccess()) {
                handleSuccess = true;
                grsReportData.put(ReportHelper.buildReportMap(report));
                it.remove();
                break;
            }
        }
        // With no success, the last response is used instead. For example, with three failures the
        // third goes to the top level and the first two go into the array.
        if (!handleSuccess && reports.size() > 0) {
            GrsResponse report = reports.get(reports.size() - 1);
            grsReportData.put(ReportHelper.buildReportMap(report));
            reports.remove(report);
        }
        // Any responses left become separate JSON objects in the array, so they never overwrite
        // the top-level fields.
        if (reports.size() > 0) {
            for (GrsResponse grsResponse : reports) {
                Map<String, String> reports = ReportHelper.buildReportMap(grsResponse);
                JSONObject singleReport = new JSONObject(reports);
                reportArray.put(singleReport);
            }
        }
        // The array is added only when it has entries, including any the caller passed in, so a
        // lone response with an empty array sends no array field.
        if (reportArray.length() > 0) {
            String reportStr = reportArray.toString();
            grsReportData.put(StringDecoder.decodeString("").intern(), reportStr);
        }
        // This JSON copy is built only for the debug log; the event itself is sent from
        // grsReportData.get().
        final JSONObject jsond = new JSONObject(grsReportData.get());
        Logger.d(
                StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), jsond);
        HianalyticsHelper.getInstance()
                .onEvent(grsReportData.get(), StringDecoder.decodeString("").intern());
    }
}
