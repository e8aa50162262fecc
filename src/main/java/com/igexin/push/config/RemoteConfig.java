package com.igexin.push.config;

/** Features and values the server's config switches (ConfigParser fills them; ConfigManager keeps them). */
public final class RemoteConfig {
    public static boolean tagEnabled = true;
    public static boolean clickFeedbackEnabled = true;
    public static boolean silentTimeEnabled = true;
    public static boolean socketTimeoutEnabled = true;
    public static boolean binaryMessageEnabled = true;
    public static boolean heartbeatIntervalEnabled = true;
    public static boolean feedbackEnabled = true;
    /** Seconds; 0 = the client's default. */
    public static int socketTimeout;
    /** Seconds; 0 = the client's default. */
    public static int heartbeatInterval;
    /** Seconds between wake-up alarms; 0 = no alarm. */
    public static int alarmInterval;
    /** Sends of one upstream message before it is given up. */
    public static int maxRetryCount = 3;

    private RemoteConfig() {
    }
}
