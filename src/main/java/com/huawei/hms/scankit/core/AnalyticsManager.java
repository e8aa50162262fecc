package com.huawei.hms.scankit.core;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.scankit.p.Ma;
import com.huawei.hms.scankit.p.Na;

/**
 * API-call statistics under readable names, through {@link Na}.
 */
public final class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /** Whether the system's HMS service takes the statistics (then this SDK reports none). */
    public boolean checkHmsService(Context context) {
        return Na.b().b(context);
    }

    public AppInfo prepareEvent(Context context, Bundle bundle) {
        return Na.b().a(context, bundle);
    }

    public void reportEvent(AppInfo appInfo) {
        if (appInfo instanceof Ma) {
            Na.b().b((Ma) appInfo);
        }
    }
}
