/*
 * Keeps one lazily created adapter that starts EventReporter with a Context on the first init
 * only; later init calls return without effect. Each event goes straight to EventReporter, with
 * the optional String map first converted into a JSONObject.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What {@link EventTracker} reports through: starts {@link EventReporter} once with a Context and hands it the events,
 * their parameter maps turned into JSON.
 */
public final class EventReportAdapter {
    public final Object LOCK = new Object();
    public static EventReportAdapter instance = null;
    public Context context;

    /**
     * The null check is repeated inside synchronized createInstance, so only the first caller to
     * get the class lock creates the adapter.
     */
    public static EventReportAdapter getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    public static synchronized void createInstance() {
        if (instance == null) {
            instance = new EventReportAdapter();
        }

    }

    public void init(Context context) {
        // LOCK makes the check and the start run together, so start happens once per adapter; a
        // null context leaves the field null, so a later init still starts the reporter.
        synchronized(this.LOCK) {
            if (this.context != null) {
                return;
            }

            this.context = context;
            EventReporter.getInstance().start(context);
        }
    }

    public void reportEvent(String eventId, int type) {
        EventReporter.getInstance().report(eventId, type);
    }

    public void reportEvent(String eventId, int type, String message, LinkedHashMap<String, String> params) {
        JSONObject json = this.toJson(params);
        EventReporter.getInstance().reportEvent(eventId, type, message, json);
    }

    /**
     * A null map gives an empty JSON object; on JSONException the entries put before it stay in
     * the returned object and an error is logged.
     */
    private JSONObject toJson(Map<String, String> params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
        }

        return json;
    }
}
