package com.huawei.hms.framework.network.grs;

import android.content.Context;

/** Looks up the address of a service by name and key: cached server answer, then local config, then the server. */
public class GrsClient {
    private final Context context;

    private final GrsBaseInfo baseInfo;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        this.context = context == null ? null : context.getApplicationContext();
        this.baseInfo = baseInfo == null ? new GrsBaseInfo() : baseInfo;
    }

    public String synGetGrsUrl(String serviceName, String key) {
        return "";
    }
}
