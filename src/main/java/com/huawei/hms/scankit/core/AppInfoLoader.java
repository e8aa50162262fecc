/*
 * Reads the current app's package name and display label from an Android Context and returns them
 * as a pair, in that order.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Pair;

/**
 * The app's id (package name) and name.
 */
public final class AppInfoLoader {
    private AppInfoLoader() {
    }

    public static Pair<String, String> loadAppInfo(Context context) {
        // A null context yields two empty strings rather than an exception.
        if (context == null) {
            return new Pair<>("", "");
        }
        ApplicationInfo info = context.getApplicationInfo();
        // The label lookup is skipped when there is no ApplicationInfo, and a missing label
        // becomes an empty second element.
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return new Pair<>(context.getPackageName(), label == null ? "" : label.toString());
    }
}
