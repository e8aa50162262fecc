package com.igexin.base.util.task.io.socket;

/** Remembers when the last packet came in from the push gateway, and of which kind. */
public final class ReceiveMonitor {
    private static final ReceiveMonitor INSTANCE = new ReceiveMonitor();
    public volatile long lastReceivedTime;
    public volatile String lastPacket;

    public static ReceiveMonitor getInstance() {
        return INSTANCE;
    }

    public void onReceived(String packetClassName) {
        lastPacket = packetClassName;
        lastReceivedTime = System.currentTimeMillis();
    }
}
