package com.huawei.hms.scankit.core;

/**
 * One-time set-up of the reporter's logging before the first report.
 */
public final class ConfigInitializer {
    private static final int DEFAULT_LEVEL = 4;
    private static ReportLogger logger;

    private ConfigInitializer() {
    }

    public static synchronized void initialize(int level) {
        if (logger == null) {
            logger = new ReportLogger();
            logger.enable(level);
        }
    }

    public static void init() {
        initialize(DEFAULT_LEVEL);
    }
}
