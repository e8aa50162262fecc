package com.huawei.hms.scankit.p;

import android.content.Context;

import com.huawei.hms.scankit.core.AppInfoHelper;

/**
 * App and system versions, through {@link AppInfoHelper}.
 */
public final class y {
    private y() {
    }

    public static String a() {
        return AppInfoHelper.getProperty();
    }

    public static String b(Context context) {
        return AppInfoHelper.getVersionName(context);
    }
}
