/*
 * Finds this process among the running app processes by its pid and compares the process name with
 * the package name, since the main process carries the package's own name.
 */
package com.xiaomi.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Process checks.
 */
public final class ProcessUtil {
    private ProcessUtil() {
    }

    /** Whether this is the app's main process, the one that schedules the periodic uploads. */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // A missing activity service or process list gives false.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                // A secondary process named like "package:remote" does not match, so it gives
                // false.
                return context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }
}
