package com.huawei.hms.framework.network.grs.report;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;

/** What a GRS server query is made for: the base info and the app's context. */
public interface GrsReportInfo {
    GrsBaseInfo getGrsBaseInfo();

    Context getContext();
}
