package com.igexin.push.codec;

import com.igexin.push.core.PushConfig;
import com.igexin.socket.conn.ConnectionManager;

/** State of the push client's connection: the reconnect back-off, counters and the polling switch. */
public class ClientModule {

    /** Gives the next reconnect delay in ms. */
    public interface RetryPolicy {
        long nextDelay();
    }

    public static final class Holder {
        private static final ClientModule INSTANCE = new ClientModule();

        private Holder() {
        }

        public static ClientModule getInstance() {
            return INSTANCE;
        }
    }

    public RetryPolicy retryPolicy = new ReconnectBackoff();
    public boolean enabled = true;
    public boolean active = true;
    public boolean pollingEnabled;
    public long connectTime;
    public int failCount;
    public ConnectRecord record;

    private ClientModule() {
    }

    /** The next reconnect comes without delay growth: back to the start of the curve. */
    public void resetDelay() {
        PushConfig.reconnectDelay = 0;
    }

    /** The reader marked the stream as broken by the server: count it, drop the login and close the connection. */
    public void handleReadError() {
        failCount++;
        PushConfig.loggedIn = false;
        ConnectionManager.getInstance().onClose();
    }

    /** A heartbeat reply came: the connection is healthy. */
    public void onHeartbeatResponse() {
        PushConfig.lastHeartbeatTime = System.currentTimeMillis();
        failCount = 0;
        resetDelay();
    }
}
