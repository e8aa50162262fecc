/*
 * Brings the app to the foreground after a notification click, copying the click's params into the
 * launch intent as extras. It first scans up to 100 running tasks for one whose top activity
 * belongs to this package and reopens that activity. If none matches, or the scan throws, it falls
 * back to the package's launcher intent.
 */
package com.vivo.push.click;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.util.PushLogger;

import java.util.List;
import java.util.Map;

final class LaunchAppRunnable implements Runnable
{
    final ClickActionHandler handler;
    final Context context;
    final Map params;
    
    LaunchAppRunnable(final ClickActionHandler handler, final Context context, final Map params) {
        this.handler = handler;
        this.context = context;
        this.params = params;
    }
    
    @Override
    public final void run() {
        final String intern = StringDecoder.decodeString("").intern();
        final String packageName = this.context.getPackageName();
        final ActivityManager activityManager = (ActivityManager)this.context.getSystemService(StringDecoder.decodeString("").intern());
        try {
            // Reopens the app's task at its top activity when one is running
            final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
            // A null list skips the scan and falls through to the launcher path.
            if (runningTasks != null) {
                for (final ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                    final ComponentName topActivity = runningTaskInfo.topActivity;
                    // The first task in list order whose top activity is in this package wins, and
                    // the return skips the launcher fallback.
                    if (topActivity.getPackageName().equals(packageName)) {
                        PushLogger.debug(intern, new StringBuilder(StringDecoder.decodeString("").intern()).append(topActivity.getClassName()).toString());
                        final Intent intent = new Intent();
                        intent.setComponent(topActivity);
                        intent.setFlags(335544320);
                        ClickActionHandler.addExtras(intent, params);
                        this.context.startActivity(intent);
                        return;
                    }
                }
            }
        }
        catch (Exception ex) {
            final String s = intern;
            final String intern2 = StringDecoder.decodeString("").intern();
            final Exception ex2 = ex;
            PushLogger.error(s, intern2, ex2);
        }
        // Otherwise starts the launcher activity
        final Intent launchIntentForPackage = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
        // With no launcher intent the app cannot be opened, so only an error is logged.
        if (launchIntentForPackage != null) {
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ClickActionHandler.addExtras(launchIntentForPackage, params);
            this.context.startActivity(launchIntentForPackage);
            return;
        }
        PushLogger.error(intern, StringDecoder.decodeString("").intern());
    }
}
