/*
 * Periodic connection check held as one shared instance, first scheduled with a 20-minute (1200000
 * ms) value. Each run reads the global PushConfig flags, quiet hours and live connectivity. When
 * all allow it and the device is background-restricted or has a push token, it refreshes the
 * lifecycle and reschedules for 30 minutes; otherwise it waits 15 or 20 minutes. Passing runs
 * closer than 2.5 seconds apart raise a shared counter, and enough of them within 72 seconds
 * regenerate the device id and reset credentials. The polling timer calls scheduleDelay to pull
 * the next run forward.
 */
package com.igexin.push.timer;

import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.core.Lifecycle;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.cache.SettingsSyncTask;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.util.NetworkUtils;

import java.util.concurrent.TimeUnit;

public final class ConnectionTimer extends BaseTimer {
    public static final int TASK_ID = -2147483641;
    private static ConnectionTimer instance;

    private long lastCheckTime;
    public long lastRealtime;

    private static final String EMPTY = "";

    /**
     * Lazy singleton, synchronized so concurrent first calls share one instance, which matters
     * because run keeps its timestamps in instance fields.
     */
    public static synchronized ConnectionTimer getInstance() {
        if (instance == null) {
            instance = new ConnectionTimer();
        }
        return instance;
    }

    private ConnectionTimer() {
        super(1200000L, (byte) 0);
        this.repeating = true;
        // Wall-clock time of the last passing run, compared in run against the 2.5-second
        // rapid-run threshold.
        this.lastCheckTime = System.currentTimeMillis();
        // Monotonic start of the 72-second window; elapsedRealtime is not moved by changes to the
        // wall clock.
        this.lastRealtime = SystemClock.elapsedRealtime();
    }

    private void setLastRealtime(long elapsedMs) {
        this.lastRealtime = elapsedMs;
    }

    private void rescheduleDefault() {
        scheduleDelay(PushConfig.nextDelay);
    }

    /**
     * Logs the delay and schedules a single run after delayMs milliseconds; the polling timer
     * passes 100 here.
     */
    public final void scheduleDelay(long delayMs) {
        String message = StringDecoder.decodeString("").intern().concat(String.valueOf(delayMs));
        DebugLog.log(message);
        schedule(delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    protected final void run() {
        PushCommandHandler.getInstance();
        PushCommandHandler.initAssistants();
        boolean isQuiet = NetworkUtils.inQuietHours(System.currentTimeMillis());
        boolean isConnectedNow = NetworkUtils.isNetworkConnected();
        // Stored globally rather than in a local so other timers, such as the polling gate, see
        // the latest value.
        PushConfig.networkReady = NetworkUtils.isNetworkReady();
        boolean disabled = PushConfig.disabled;
        boolean serviceReady = PushConfig.serviceReady;
        boolean credentialsReady = PushConfig.credentialsReady;
        String line = new StringBuilder(StringDecoder.decodeString("").intern())
                .append(PushConfig.networkReady).append(StringDecoder.decodeString("").intern())
                .append(PushConfig.disabled).append(StringDecoder.decodeString("").intern())
                .append(PushConfig.serviceReady).append(StringDecoder.decodeString("").intern())
                .append(PushConfig.credentialsReady).append(StringDecoder.decodeString("").intern())
                .append(isQuiet).append(StringDecoder.decodeString("").intern())
                .append(isConnectedNow).toString();
        DebugLog.log(line);
        // All six conditions must hold; any one failing falls through to the 20-minute retry at
        // the bottom.
        if (PushConfig.networkReady && PushConfig.serviceReady && PushConfig.credentialsReady && !PushConfig.disabled && !isQuiet && isConnectedNow) {
            if (NetworkUtils.isBackgroundRestricted() || !TextUtils.isEmpty(PushConfig.pushToken)) {
                DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
                long currentMs = System.currentTimeMillis();
                // Example: last passing run at 10000 ms and this one at 12000 ms gives 2000 <
                // 2500, so the counter grows by one.
                if (currentMs - this.lastCheckTime < 2500L) {
                    PushConfig.failureCount++;
                }
                // Fires once the counter passes 30, and only while fewer than 72 seconds have
                // passed since lastRealtime was last set.
                if (PushConfig.failureCount > 30 && Math.abs(SystemClock.elapsedRealtime() - this.lastRealtime) < 72000.0d) {
                    SettingsStore.getInstance();
                    DebugLog.log(SettingsStore.LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.pushToken);
                    // Cleared before generateDeviceId, and the fresh value is read back from
                    // PushConfig for the sync task.
                    PushConfig.deviceId = null;
                    SettingsStore.generateDeviceId();
                    SettingsStore store = SettingsStore.getInstance();
                    String deviceId = PushConfig.deviceId;
                    TaskExecutor.getInstance().submit(new SettingsSyncTask(store, deviceId), false, true);
                    SettingsStore.getInstance().resetCredentials();
                    PushConfig.failureCount = 0;
                    // Restarts the 72-second window from now, together with the counter reset
                    // above.
                    ConnectionTimer.getInstance().setLastRealtime(SystemClock.elapsedRealtime());
                }
                // Updated on every passing run, so the 2.5-second test measures the gap between
                // consecutive passing runs.
                this.lastCheckTime = System.currentTimeMillis();
                Lifecycle.refresh();
                Lifecycle.sync();
                schedule(1800000L, TimeUnit.MILLISECONDS);
            } else {
                long delayMs = 900000L;
                schedule(delayMs, TimeUnit.MILLISECONDS);
                DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            }
        } else {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            schedule(1200000L, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public final int getTaskId() {
        return TASK_ID;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
