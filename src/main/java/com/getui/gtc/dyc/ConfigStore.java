/*
 * Each SDK config lives in one preferences file as JSON text keyed by name, next to a "time:"
 * entry holding when it was saved. get(SdkConfig) returns what is stored at once and, when nothing
 * is stored or it is older than expireMillis, queues a fetch on the shared ScheduleQueue; the
 * fetched map is stored, then handed to the dispatcher and to the config's own callback. The first
 * get for a new SDK therefore returns null, and the value appears only in later reads or
 * callbacks. Preference reads and writes go through synchronized methods of the singleton.
 */
package com.getui.gtc.dyc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.dyc.config.ConfigCallback;
import com.getui.gtc.dyc.config.SdkConfig;
import com.getui.gtc.dyc.logging.LogUtil;
import com.getui.gtc.net.HttpClientHolder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-SDK config maps, kept in preferences (an SDK config is stored under its app id). get(SdkConfig) gives the
 * stored map and, when it is older than expireMillis, fetches a fresh one: POST {appId, appKey, region,
 * pushChannel} to apiHost + apiPath; the answer is a JSON object of texts.
 */
public final class ConfigStore {
    private static final String PREFS = "gtc_dyc";
    /**
     * Keeps timestamp entries apart from config entries in the same file; getAll skips keys that
     * begin with it.
     */
    private static final String TIME_PREFIX = "time:";
    private static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public synchronized Map<String, Map<String, String>> getAll() {
        Map<String, Map<String, String>> all = new HashMap<>();
        // Each config name is parsed again through get(name); text that is not valid JSON maps to
        // null.
        for (String name : prefs().getAll().keySet()) {
            if (!name.startsWith(TIME_PREFIX)) {
                all.put(name, get(name));
            }
        }
        return all;
    }

    public Map<String, String> get(final SdkConfig sdkConfig) {
        final String name = sdkConfig.getAppId();
        Map<String, String> stored = get(name);
        // Defaults to 0 when never saved, so the age is the whole current time and a fetch is due.
        long last = prefs().getLong(TIME_PREFIX + name, 0);
        // Example: with expireMillis 3600000 and a save at t, a get at t+3600001 queues a fetch
        // and still returns the old map; each further get before the fetch finishes queues
        // another.
        if (stored == null || System.currentTimeMillis() - last > sdkConfig.getExpireMillis()) {
            ScheduleQueue.getInstance().addSchedule(new Runnable() {
                @Override
                public void run() {
                    fetch(name, sdkConfig);
                }
            });
        }
        return stored;
    }

    public synchronized Map<String, String> get(String sdkName) {
        String text = prefs().getString(sdkName, null);
        if (text == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(text));
        } catch (Throwable e) {
            // Bad JSON gives null, which makes get(SdkConfig) queue a fetch.
            return null;
        }
    }

    public synchronized void put(String sdkName, Map<String, String> config) {
        // apply writes in the background; the map becomes one JSON text, and the time entry is
        // stamped in the same edit.
        prefs().edit().putString(sdkName, new JSONObject(config).toString())
                .putLong(TIME_PREFIX + sdkName, System.currentTimeMillis()).apply();
    }

    private void fetch(String name, SdkConfig sdkConfig) {
        try {
            // Without a host nothing is fetched and the time entry is not updated, so every later
            // get queues again.
            if (TextUtils.isEmpty(sdkConfig.getApiHost())) {
                return;
            }
            String body = new JSONObject().put("appId", sdkConfig.getAppId()).put("appKey", sdkConfig.getAppKey())
                    .put("region", sdkConfig.getRegion()).put("pushChannel", sdkConfig.getPushChannel()).toString();
            Request request = new Request.Builder()
                    .url(sdkConfig.getApiHost() + (sdkConfig.getApiPath() == null ? "" : sdkConfig.getApiPath()))
                    .method("POST").body(RequestBody.create(MediaType.parse("application/json"), body)).build();
            Map<String, String> config =
                    toMap(new JSONObject(HttpClientHolder.client.newCall(request).execute().body().string()));
            // Stored before dispatch, so callbacks that read the store see the new map.
            put(name, config);
            ConfigDispatcher.getInstance().dispatch(name, config);
            ConfigCallback callback = sdkConfig.getCallback();
            if (callback != null) {
                callback.onConfig(name, config);
            }
        } catch (Throwable e) {
            LogUtil.logWarning(e);
        }
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers, nested objects and arrays into their text form.
            map.put(key, json.optString(key));
        }
        return map;
    }

    private static SharedPreferences prefs() {
        return GtcProvider.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
