package com.vivo.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Whether a package may get notifications: it is installed and enabled. */
public final class PackageStateUtil {
    private PackageStateUtil() {
    }

    public static boolean isEnabled(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return info.enabled;
        } catch (Exception e) {
            return false;
        }
    }
}
