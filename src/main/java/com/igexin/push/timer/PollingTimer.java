/*
 * Repeating poll that, at each interval taken from SdkConfig, nudges the connection timer to run
 * almost at once. startPolling registers the timer with the task executor once and schedules the
 * first poll. run reschedules itself first, checks the same readiness flags as the connection
 * timer, and if all pass switches the client to a ReconnectBackoff retry policy and asks
 * ConnectionTimer for a run in 100 ms. The base period handed to the constructor is one week.
 */
package com.igexin.push.timer;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.codec.ClientModule;
import com.igexin.push.codec.ReconnectBackoff;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.core.PushConfig;
import com.igexin.push.util.NetworkUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PollingTimer extends BaseTimer {
    private static final String TAG = "PollingTimerTask";
    public static final long WEEK_INTERVAL_MS = 604800000L;
    public static final int TASK_ID = 20160629;

    /**
     * Captured once at construction, so later changes to SdkConfig.pollingInterval do not affect
     * this instance.
     */
    private long pollIntervalMs = SdkConfig.pollingInterval;
    private AtomicBoolean registered = new AtomicBoolean(false);

    public PollingTimer() {
        super(WEEK_INTERVAL_MS, (byte) 0);
        this.repeating = true;
    }

    private void scheduleDelayed(long delayMs) {
        schedule(delayMs, TimeUnit.MILLISECONDS);
    }

    private static PollingTimer instance() {
        return SingletonHolder.getInstance();
    }

    public final void startPolling() {
        // Keeps the same timer from being submitted to the executor twice; later calls only
        // reschedule.
        if (!registered.get()) {
            TaskExecutor.getInstance().submit(this, false, true);
            registered.set(true);
        }
        scheduleDelayed(pollIntervalMs);
    }

    @Override
    protected final void run() {
        // Rescheduled before the gate so the early return below does not end the polling cycle.
        schedule(pollIntervalMs, TimeUnit.MILLISECONDS);
        boolean isQuiet = NetworkUtils.inQuietHours(System.currentTimeMillis());
        if (PushConfig.disabled
                || !PushConfig.networkReady
                || !PushConfig.serviceReady
                || !PushConfig.credentialsReady
                || isQuiet
                || !NetworkUtils.isNetworkConnected()) {
            return;
        }
        DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        ClientModule client = ClientModule.Holder.getInstance();
        // An existing ReconnectBackoff is kept; a null policy or a disabled client is left alone.
        if (client.enabled && client.retryPolicy != null && !(client.retryPolicy instanceof ReconnectBackoff)) {
            client.retryPolicy = new ReconnectBackoff();
        }
        PushConfig.nextDelay = 100L;
        ConnectionTimer.getInstance().scheduleDelay(PushConfig.nextDelay);
    }

    public final void scheduleWeekly() {
        schedule(WEEK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public final int getTaskId() {
        return TASK_ID;
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first loaded, without explicit
     * locking.
     */
    public static final class SingletonHolder {

        private static final PollingTimer instance = new PollingTimer();

        private SingletonHolder() {
        }

        public static PollingTimer getInstance() {
            return instance;
        }
    }
}
