/*
 * Repeating heartbeat timer whose period comes from the service manager's heartbeat interval, read
 * again on every scheduleNext so a changed interval applies to the next run. Each run stamps the
 * last heartbeat time, then sends a heartbeat request unless pushing is disabled, in which case it
 * only reschedules.
 */
package com.igexin.push.timer;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushServiceManager;
import com.igexin.push.core.command.PushCommandHandler;

import java.util.concurrent.TimeUnit;

public final class HeartbeatTimer extends BaseTimer {

    private static HeartbeatTimer instance;

    public static final int TASK_ID = -2147483642;

    public HeartbeatTimer() {
        super(com.igexin.push.core.PushServiceManager.getInstance().getHeartbeatInterval(), (byte) 0);
        this.repeating = true;
    }

    public static HeartbeatTimer getInstance() {
        if (instance == null) {
            instance = new HeartbeatTimer();
        }
        return instance;
    }

    private static final String EMPTY = "";

    private static void reset() {
        return;
    }

    @Override
    protected final void run() {
        PushCommandHandler.getInstance();
        PushCommandHandler.initAssistants();
        // Stamped before the disabled check, so it advances even when no heartbeat is sent.
        PushConfig.lastHeartbeatTime = System.currentTimeMillis();
        if (!PushConfig.disabled) {
            System.currentTimeMillis();
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            PushCommandHandler.getInstance();
            // Unlike the disabled branch, this branch does not call scheduleNext itself.
            PushCommandHandler.sendHeartbeatRequest();
        } else {
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            scheduleNext();
        }
    }

    public final void scheduleNext() {
        schedule(PushServiceManager.getInstance().getHeartbeatInterval(), TimeUnit.MILLISECONDS);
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
        // Reschedules only when the base timer is not already running, so a resume does not queue
        // a second run.
        if (!this.running) {
            scheduleNext();
        }
    }
}
