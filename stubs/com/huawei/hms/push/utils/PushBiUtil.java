/*
 * Stand-in for the push SDK's PushBiUtil, which sends BI reports to HMS Core (outside code, not in this tree): it
 * records each exit report in memory.
 */
package com.huawei.hms.push.utils;

import android.content.Context;

import com.huawei.hms.common.internal.ResponseErrorCode;

import java.util.ArrayList;
import java.util.List;

public class PushBiUtil {
    private static final List<String> EXIT_REPORTS = new ArrayList<>();

    public static synchronized void reportExit(Context context, String uri, ResponseErrorCode error) {
        EXIT_REPORTS.add(uri + ':' + (error == null ? "" : String.valueOf(error.getErrorCode())));
    }

    /** The exit reports so far, as "uri:errorCode". */
    public static synchronized List<String> getExitReports() {
        return new ArrayList<>(EXIT_REPORTS);
    }

    public static synchronized void clear() {
        EXIT_REPORTS.clear();
    }
}
