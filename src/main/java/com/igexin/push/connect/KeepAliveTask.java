/*
 * A repeating timer that, while not stopped, checks network connectivity and triggers a connection
 * refresh. Each run first reschedules itself after ConnectConfig.checkInterval and stores the
 * connectivity result in PushConfig.networkAvailable. It calls ConnectionManager.refresh only when
 * the network is connected. stop clears the repeat flag, marks the timer stopped and cancels it.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.PushConfig;
import com.igexin.push.timer.BaseTimer;
import com.igexin.push.util.NetworkUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeepAliveTask extends BaseTimer {
    public static final AtomicBoolean running = new AtomicBoolean(false);
    private static final String TAG = (StringDecoder.decodeString("").intern() + KeepAliveTask.class.getName());
    private static KeepAliveTask instance;
    private boolean stopped;

    private KeepAliveTask() {
        super(10L, (byte) 0);
        this.repeating = true;
    }

    private void schedule(long delay) {
        schedule(delay, TimeUnit.MILLISECONDS);
    }

    public static synchronized KeepAliveTask getInstance() {
        KeepAliveTask keepAliveTask;
        synchronized (KeepAliveTask.class) {
            if (instance == null) {
                instance = new KeepAliveTask();
            }
            keepAliveTask = instance;
        }
        return keepAliveTask;
    }

    @Override
    protected final void run() {
        // Rescheduling happens before the stopped check, so a run that comes after stop still
        // calls schedule.
        schedule(ConnectConfig.checkInterval, TimeUnit.MILLISECONDS);
        if (this.stopped) {
            DebugLog.log(TAG + StringDecoder.decodeString("").intern());
        } else {
            // The interval is logged in whole seconds; for example, 60000 ms prints 60.
            DebugLog.log(TAG + StringDecoder.decodeString("").intern() + ConnectConfig.checkInterval / 1000L + StringDecoder.decodeString("").intern());
            // This is an assignment, not a comparison: the connectivity result is stored in the
            // shared flag and also decides the branch.
            if (PushConfig.networkAvailable = NetworkUtils.isNetworkConnected()) {
                ConnectionManager.getInstance().refresh();
            } else {
                DebugLog.log(TAG + StringDecoder.decodeString("").intern() + ConnectConfig.checkInterval / 1000L + StringDecoder.decodeString("").intern());
            }
        }
    }

    @Override
    public final int getTaskId() {
        // Returns a constant, so every instance reports the same task id.
        return 20150607;
    }

    /**
     * Sets both flags before cancelling. Nothing in this class clears stopped again, so the
     * singleton stays stopped.
     */
    public final void stop() {
        this.repeating = false;
        this.stopped = true;
        cancel();
    }
}
