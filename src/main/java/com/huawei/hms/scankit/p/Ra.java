package com.huawei.hms.scankit.p;

import android.content.Context;

import com.huawei.hms.scankit.core.ReportManager;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The report manager under its short names, through {@link ReportManager}.
 */
public final class Ra {
    public static final Ra a = new Ra();

    private Ra() {
    }

    public boolean a(Context context, List<String> urls) {
        return ReportManager.instance.reportScan(context, urls);
    }

    public void a(int type, String event, LinkedHashMap<String, String> map) {
        ReportManager.instance.logEvent(type, event, map);
    }

    public void a() {
        ReportManager.instance.flush();
    }
}
