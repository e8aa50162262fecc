/*
 * Forwards start, report, reportEvent and reportThrottled unchanged to d.a(), from one eagerly
 * created instance. reportThrottled passes two strings and so reaches a different overload from
 * report's string-and-int form.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import com.huawei.hms.scankit.p.d;

import org.json.JSONObject;

/**
 * The event reporter under its readable names, through {@link d}.
 */
public final class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        d.a().a(context);
    }

    public void report(String tag, int type) {
        d.a().a(tag, type);
    }

    public void reportEvent(String tag, int type, String event, JSONObject data) {
        d.a().a(tag, type, event, data);
    }

    public void reportThrottled(String tag, String type) {
        d.a().a(tag, type);
    }
}
