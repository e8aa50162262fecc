/*
 * Turns GrsResponse objects into flat key-value maps for analytics and schedules their upload.
 * report checks its inputs and the Hianalytics reporting switch, then passes the list to a
 * ReportTask on the Hianalytics report executor, so the work runs off the caller's thread. That
 * task calls buildReportMap once for each response it reports.
 */
package com.huawei.hms.framework.network.grs.client;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.ExceptionCode;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.d.AnonymizeUtils;
import com.huawei.hms.framework.common.hianalytics.HianalyticsHelper;
import com.huawei.hms.framework.common.hianalytics.LinkedHashMapPack;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * grs background report service interface.
 *
 */
public class ReportHelper {
    /**
     * call svc report interface.
     *
     * @param reports      grs report list
     * @param startTimeStr request start time
     * @param reportArray  other report data array
     * @param context      ApplicationContext
     */
    public static void report(
            ArrayList<GrsResponse> reports, long startTimeStr, JSONArray reportArray, Context context) {
        // Nothing is submitted for a missing context or for a null or empty list.
        if (context == null || reports == null || reports.size() <= 0) {
            return;
        }
        // When reporting is disabled, the responses are simply dropped.
        boolean isEnableReport = HianalyticsHelper.getInstance().isEnableReportNoSeed(context);
        if (!isEnableReport) {
            return;
        }
        // The list and array are handed to the task as they are; ReportTask removes entries from
        // the list and appends to the array while it runs.
        HianalyticsHelper.getInstance()
                .getReportExecutor()
                .submit(new ReportTask(startTimeStr, context, reports, reportArray));
    }

    static LinkedHashMap<String, String> buildReportMap(GrsResponse grsResponse) {
        LinkedHashMapPack kvPack = new LinkedHashMapPack();
        Exception exception = grsResponse.getException();
        String errorCodeKey = StringDecoder.decodeString("").intern();
        String httpCodeKey = StringDecoder.decodeString("").intern();
        // For a failed request, the code slot holds a code derived from the exception, and the
        // error slot holds the exception's simple class name; the message is passed through
        // AnonymizeUtils.b before it is stored. Otherwise both slots hold the HTTP status and
        // error code taken from the response.
        if (exception != null) {
            kvPack.put(httpCodeKey,
                    ExceptionCode.getErrorCodeFromException(exception));
            kvPack.put(errorCodeKey,
                    exception.getClass().getSimpleName());
            String errMsg = AnonymizeUtils.b(exception.getMessage());
            kvPack.put(StringDecoder.decodeString("").intern(), errMsg);
        } else {
            kvPack.put(httpCodeKey, grsResponse.getHttpCode());
            kvPack.put(errorCodeKey, grsResponse.getErrorCode());
        }
        String hostKey = StringDecoder.decodeString("").intern();
        // The body holds the requested URL, so its host is reported. If the URL cannot be parsed,
        // the host entry is left out and only a warning is logged.
        try {
            URL url = new URL(grsResponse.getBody());
            kvPack.put(hostKey, url.getHost());
        } catch (MalformedURLException e) {
            Logger.w(
                    StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern(),
                    e);
        }
        // Cache time and lifetime hold the wall-clock start and end set by the request tasks, and
        // the response timestamp is added after them.
        long cacheTime = grsResponse.getCacheTime();
        kvPack.put(StringDecoder.decodeString("").intern(), cacheTime);
        long lifeTime = grsResponse.getLifetime();
        kvPack.put(StringDecoder.decodeString("").intern(), lifeTime);
        kvPack.put("", grsResponse.getTimestamp());
        return kvPack.getAll();
    }
}
