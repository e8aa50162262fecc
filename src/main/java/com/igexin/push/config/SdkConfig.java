package com.igexin.push.config;

import apkmanager.stringen.v1.StringDecoder;

/** Settings the server can change (remote config), with their defaults. */
public final class SdkConfig {

    public static final String LOG_TAG = StringDecoder.decodeString("").intern();
    /** Largest HTTP body in KB. */
    public static int httpBodyLimitKb = 500;
    /** Period of the polling timer in ms. */
    public static long pollingInterval = 1800000L;
    /** ms added to packet-timeout alarms. */
    public static long scheduleOffset;
    /** How installed packages are listed in device info: 0, 2 or 4. */
    public static int appListMode;
    public static String brandBlacklist;
    public static boolean recordEnabled = true;
    /** Quiet hours: start hour (0-23) and length in hours; a length of 0 means none. */
    public static int silentStartHour;
    public static int silentDuration;
    /** Time after which the SDK stops working. */
    public static long expireTime = Long.MAX_VALUE;
    /** Reply timeout of sent packets in seconds; 0 or less means 10. */
    public static int sendTimeout;
    public static String packagePrefixes;
    public static String keywords;
    public static String brandVersionRules;
    public static String brandRules;
    public static String blockedPackages;
    public static String blockedNames;

    private SdkConfig() {
    }
}
