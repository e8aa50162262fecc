/*
 * Runs a Runnable once after a delay by arming an AlarmManager alarm whose broadcast reaches a
 * receiver that this object registers at runtime. schedule() registers the receiver and sets the
 * alarm. When the broadcast arrives, the receiver marks the timer idle, unregisters itself and
 * runs the task. The ready flag is true while idle and false while armed, so schedule() refuses to
 * arm twice and cancel() only cancels an armed alarm.
 */
package com.meizu.cloud.pushsdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

public class AlarmTimer {
    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(StringDecoder.decodeString("").intern())) {
                    DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + startTimeText);
                    // Ready is set and the receiver removed before the task runs, so the task can
                    // call schedule() again; unregistering afterwards would remove the receiver
                    // that the new schedule() registered.
                    ready = true;
                    unregister();
                    task.run();
                }
            }
        }
    }
    private String startTimeText;
    private AlarmManager alarmManager;
    private AlarmReceiver receiver;

    private PendingIntent pendingIntent;
    private long delayMillis;
    private Runnable task;
    private boolean ready;
    private Context context;
    private int alarmType;

    public AlarmTimer(Context context, Runnable task, long delayMillis) {
        this(context, task, delayMillis, true);
    }

    public AlarmTimer(Context context, Runnable task, long delayMillis, boolean wakeup) {
        this.context = context.getApplicationContext();
        this.task = task;
        this.delayMillis = delayMillis;
        // wall-clock alarm; wakes the device only when requested
        this.alarmType = wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        this.alarmManager = (AlarmManager) this.context.getSystemService(StringDecoder.decodeString("").intern());
        this.ready = true;
    }

    /**
     * Nulls the receiver field so repeat calls do nothing; a failed unregister is logged, not
     * thrown.
     */
    private void unregister() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            String t = StringDecoder.decodeString("").intern() + e.getMessage();
            DebugLogger.e(StringDecoder.decodeString("").intern(), t);
        }

    }

    public boolean schedule() {
        String tag = StringDecoder.decodeString("").intern();
        if (!ready) {
            DebugLogger.e(tag, StringDecoder.decodeString("").intern());
            return false;
        }
        ready = false;
        receiver = new AlarmReceiver();

        String action = StringDecoder.decodeString("").intern();
        context.registerReceiver(receiver, new IntentFilter(action));
        // Epoch milliseconds at arming, used only in log messages.
        startTimeText = String.valueOf(System.currentTimeMillis());

        Intent intent = new Intent(action);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The trigger is wall-clock time now plus delayMillis, e.g. now + 5000 for a five-second
        // delay. From API 23 the alarm may also fire in Doze; on API 19 to 22 setExact is used
        // because plain set became inexact there; older releases use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(alarmType, System.currentTimeMillis() + delayMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(alarmType, System.currentTimeMillis() + delayMillis, pendingIntent);

        } else {
            alarmManager.set(alarmType, System.currentTimeMillis() + delayMillis, pendingIntent);
        }
        DebugLogger.i(tag, StringDecoder.decodeString("").intern() + startTimeText);
        return true;
    }

    public void cancel() {
        // Only an armed timer has a live alarm to cancel, while unregister runs either way and
        // does nothing once the receiver is gone.
        if (alarmManager != null && pendingIntent != null && !ready) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + startTimeText);
            alarmManager.cancel(pendingIntent);
            ready = true;

        }
        unregister();
    }

}
