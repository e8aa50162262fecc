/*
 * Holds one lazily created EventTracker and forwards logging to it only while UserUnlockChecker
 * reports the user unlocked.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.LinkedHashMap;

public abstract class LogGate {
    public static EventTracker current;

    /**
     * Creates the tracker through Reporter on the first call; the class lock stops concurrent
     * first calls from creating two.
     */
    public static synchronized EventTracker getInstance() {
        EventTracker eventTracker;
        synchronized (LogGate.class) {
            if (current == null) {
                current = Reporter.instance.createTracker();
            }
            eventTracker = current;
        }
        return eventTracker;
    }

    public static void log(int type, String result, LinkedHashMap<String, String> params) {
        if (getInstance() != null && UserUnlockChecker.instance.isUnlocked()) {
            // Types 0 and 1 go to sendResult; any other type is only logged at info level.
            if (type != 1) {
                if (type != 0) {
                    Logger2.logInfo(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + type);
                    return;
                }
                current.sendResult(type, result, params);
                return;
            }
            current.sendResult(type, result, params);
        }
    }

    public static void reset() {
        if (getInstance() != null && UserUnlockChecker.instance.isUnlocked()) {
            // A reset is reported as event type -1.
            current.sendEvent(-1);
        }
    }
}
