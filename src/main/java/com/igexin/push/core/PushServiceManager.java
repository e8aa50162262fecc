package com.igexin.push.core;

/** Tracks the push service's connection state and gives the heartbeat interval. */
public final class PushServiceManager {

    public enum State { STOPPED, CONNECTED, NETWORK_CHANGED }

    public enum Event { HEARTBEAT }

    /** Heartbeat interval when the server set none, in ms. */
    public static final long DEFAULT_HEARTBEAT_INTERVAL = 240000L;

    private static final PushServiceManager INSTANCE = new PushServiceManager();
    private volatile State state = State.STOPPED;

    private PushServiceManager() {
    }

    public static PushServiceManager getInstance() {
        return INSTANCE;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void onEvent(Event event) {
        if (event == Event.HEARTBEAT) {
            PushConfig.lastHeartbeatTime = System.currentTimeMillis();
        }
    }

    public long getHeartbeatInterval() {
        return PushConfig.pingInterval > 0 ? PushConfig.pingInterval : DEFAULT_HEARTBEAT_INTERVAL;
    }
}
