package com.igexin.push.codec;

import com.igexin.push.state.PushStateManager;
import com.igexin.socket.conn.TimedTask;

/** Timeout policy of a sent packet: it expires when no reply came within its seconds; expiry starts a reconnect. */
public class TimeoutCallback {

    public boolean isExpired(long now, TimedTask task) {
        return now >= task.startTime + task.timeoutSeconds * 1000L;
    }

    public long getRemainingTime(long now, TimedTask task) {
        return Math.max(0L, task.startTime + task.timeoutSeconds * 1000L - now);
    }

    /** The connection is considered lost: the back-off delay starts again from zero. */
    public void onExpired() {
        ClientModule.Holder.getInstance().resetDelay();
        PushStateManager.updateHeartbeatTime();
    }
}
