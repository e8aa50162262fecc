package com.igexin.push.connect;

import com.igexin.push.codec.ClientModule;
import com.igexin.push.core.PushConfig;
import com.igexin.socket.conn.ConnectionManager;

/** The push connection as the state code sees it: queued packets, closing, and its success counters. */
public final class Channel {

    Channel() {
    }

    /** Drops the packets waiting to be written. */
    public void clear() {
        ConnectionManager.getInstance().clearTasks();
    }

    /** Closes the connection; a reconnect follows through the back-off. */
    public void close() {
        ConnectionManager.getInstance().onClose();
    }

    public void resetFailures() {
        PushConfig.failureCount = 0;
        ClientModule.Holder.getInstance().failCount = 0;
    }

    public void markConnected() {
        long now = System.currentTimeMillis();
        PushConfig.connectTime = now;
        ClientModule.Holder.getInstance().connectTime = now;
    }

    /** The connection is up: the back-off starts from the beginning next time. */
    public void notifyStateChanged() {
        ClientModule.Holder.getInstance().resetDelay();
    }
}
