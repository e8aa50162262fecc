package com.igexin.push.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app lets the SDK keep files for other processes (the service marker file): it holds the storage permission. */
public final class AppChecks {
    private AppChecks() {
    }

    public static boolean isAllowed(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
    }
}
