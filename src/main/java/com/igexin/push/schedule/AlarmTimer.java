/*
 * Sets one RTC_WAKEUP alarm that sends a broadcast, limited to the app's own package,
 * RemoteConfig.alarmInterval seconds from now. AlarmManager.set is one-shot, so start must run
 * again to set the next alarm.
 */
package com.igexin.push.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.config.RemoteConfig;
import com.igexin.push.core.PushConfig;

/** The wake-up alarm: every RemoteConfig.alarmInterval seconds it sends the SDK's alarm broadcast to the app. */
public final class AlarmTimer {
    private static final AlarmTimer INSTANCE = new AlarmTimer();

    public static AlarmTimer getInstance() {
        return INSTANCE;
    }

    public void start() {
        Context context = PushConfig.context;
        if (context == null || RemoteConfig.alarmInterval <= 0) {
            return;
        }
        Intent intent = new Intent(StringDecoder.decodeString("").intern());
        intent.setPackage(context.getPackageName());
        // The same request code 0 and intent with FLAG_UPDATE_CURRENT give the same PendingIntent,
        // so a new start replaces the pending alarm instead of adding one.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            // Example: an interval of 300 fires 300000 ms ahead; the 1000L keeps the product in
            // long arithmetic.
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RemoteConfig.alarmInterval * 1000L, operation);
        }
    }
}
