package com.igexin.push.connect;

/** Timing and constants of the gateway probing. */
public final class ConnectConfig {

    /** How long a probed ip stays valid, ms. */
    public static long addressTtl = 3600000L;
    /** Period of the keep-alive check, ms. */
    public static long checkInterval = 1200000L;

    private ConnectConfig() {
    }

    /** The network the gateways serve. */
    public static final class ChannelType {
        public static final int PRIMARY = 1;
        public static final int SECONDARY = 2;

        private ChannelType() {
        }
    }

    /** Result of one probe. */
    public static final class Result {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;

        private Result() {
        }
    }
}
