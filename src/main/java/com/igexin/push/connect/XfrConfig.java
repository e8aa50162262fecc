package com.igexin.push.connect;

/** Refresh period of the gateway list and the gateway set types (the channel types). */
public final class XfrConfig {

    /** ms between two probes of all gateways. */
    public static long REFRESH_INTERVAL = 21600000L;

    private XfrConfig() {
    }

    public static final class Type {
        public static final int MAIN = ConnectConfig.ChannelType.PRIMARY;
        public static final int STANDBY = ConnectConfig.ChannelType.SECONDARY;

        private Type() {
        }
    }
}
