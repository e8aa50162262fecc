package com.igexin.push.connect;

import com.igexin.push.config.SDKUrlConfig;

/** Gives the push connection and re-probes the gateways after a network change. */
public final class ChannelManager {

    private static final ChannelManager INSTANCE = new ChannelManager();
    private final Channel channel = new Channel();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public Channel getChannel() {
        return channel;
    }

    /** Probes the gateways of the current network again (their latencies are stale). */
    public void refresh() {
        if (SDKUrlConfig.hasMultipleXfr()) {
            XfrManager manager = ConnectionManager.getInstance().currentChannel();
            if (manager != null) {
                manager.scheduleEntries();
            }
        }
    }
}
