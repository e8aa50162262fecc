package com.huawei.hms.scankit.core;

/**
 * Holds the event tracker that ConfigBuilder set up, for LogGate.
 */
public final class Reporter {
    public static final Reporter INSTANCE = new Reporter();
    public static final Reporter instance = INSTANCE;

    private volatile EventTracker tracker;

    private Reporter() {
    }

    public void send(EventTracker eventTracker) {
        this.tracker = eventTracker;
    }

    public EventTracker createTracker() {
        return tracker;
    }
}
