package com.huawei.hms.scankit.p;

import android.content.Context;

import com.huawei.hms.scankit.core.NetworkTypeHelper;

/**
 * The network type, through {@link NetworkTypeHelper}.
 */
public final class A {
    private A() {
    }

    public static String a(Context context) {
        return NetworkTypeHelper.getNetworkType(context);
    }
}
