/*
 * Declares the callback that receives a successful GRS server answer, together with the base info
 * of the query, a context and the report info.
 */
package com.huawei.hms.framework.network.grs.storage;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.client.GrsResponse;
import com.huawei.hms.framework.network.grs.report.GrsReportInfo;

/** Receives a successful GRS server answer. */
public interface GrsListener {
    void onResponse(GrsBaseInfo baseInfo, GrsResponse response, Context context, GrsReportInfo reportInfo);
}
