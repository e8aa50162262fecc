package com.getui.gtc.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.net.HttpClientHolder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs a config request: POST of the request's JSON; the answer is a JSON object whose "data" (per-SDK
 * configs) and "ext" (global configs) are objects of texts. The last "ext" of each module is stored.
 */
public final class RequestExecutor {
    private static final String PREFS = "gtc_request";

    private RequestExecutor() {
    }

    /**
     * @return the stored global configs of this request's module (empty when none); the request itself runs in
     * the background and reports through its callback
     */
    public static Map<String, String> execute(final Context context, final HttpRequest request) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<String, String> stored = new HashMap<>();
        try {
            stored = toMap(new JSONObject(prefs.getString(request.moduleName, "{}")));
        } catch (Throwable ignore) {
        }
        ScheduleQueue.getInstance().addSchedule(new Runnable() {
            @Override
            public void run() {
                ConfigCallback callback = request.callback;
                String raw;
                Map<String, String> data;
                Map<String, String> ext;
                try {
                    Request httpRequest = new Request.Builder().url(request.url).method("POST")
                            .body(RequestBody.create(MediaType.parse("application/json"), request.toJson()))
                            .tag(request.moduleName).build();
                    raw = HttpClientHolder.client.newCall(httpRequest).execute().body().string();
                    JSONObject json = new JSONObject(raw);
                    data = json.has("data") ? toMap(json.getJSONObject("data")) : null;
                    ext = json.has("ext") ? toMap(json.getJSONObject("ext")) : new HashMap<String, String>();
                    prefs.edit().putString(request.moduleName, new JSONObject(ext).toString()).apply();
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(raw);
                    callback.onResult(data, ext);
                }
            }
        });
        return stored;
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
