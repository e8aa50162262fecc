package com.huawei.hms.scankit.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One session tracker per reporting tag; each lookup records an access at the event time.
 */
public final class SessionRegistry {
    private static final SessionRegistry INSTANCE = new SessionRegistry();

    private final Map<String, SessionTracker> trackers = new HashMap<>();

    private SessionRegistry() {
    }

    public static SessionRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized SessionTracker forKey(String tag, long timestamp) {
        SessionTracker tracker = trackers.get(tag);
        if (tracker == null) {
            tracker = new SessionTracker();
            trackers.put(tag, tracker);
        }
        tracker.recordAccess(timestamp);
        return tracker;
    }
}
