/*
 * Small process and thread checks; isMainProcess takes its context from GtcProvider and answers
 * false whenever that context is missing or the system query fails.
 */
package com.getui.gtc.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.getui.gtc.base.GtcProvider;

import java.util.List;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * @return true in the process named like the package (the app's main process)
     */
    public static boolean isMainProcess() {
        Context context = GtcProvider.context();
        if (context == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // Finds this process by pid in the running-process list, then compares its name
                // with the package name; a secondary process has a different name.
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return context.getPackageName().equals(info.processName);
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        // Reached when the context is null, the list is null, no entry has this pid, or the query
        // threw.
        return false;
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null here, which never equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
