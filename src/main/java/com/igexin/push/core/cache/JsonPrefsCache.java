package com.igexin.push.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Vendor-channel message feedback kept while offline: one JSON object in the app's preferences. */
public class JsonPrefsCache {
    private final SharedPreferences prefs;
    private final String key;
    private JSONObject entries;

    public JsonPrefsCache(Context context) {
        prefs = context.getSharedPreferences("igexin_pending_feedback", Context.MODE_PRIVATE);
        key = "entries";
        try {
            entries = new JSONObject(prefs.getString(key, "{}"));
        } catch (Exception e) {
            entries = new JSONObject();
        }
    }

    /** The live object; changes are written back by refresh(). */
    public JSONObject getEntries() {
        return entries;
    }

    public void refresh() {
        prefs.edit().putString(key, entries.toString()).apply();
    }
}
