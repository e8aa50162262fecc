/*
 * Runs as a queued task: it reads the cached JSON array through da.b under the key n.a(tag, type),
 * appends the d() value of each event, and writes the whole array back with da.a.
 */
package com.huawei.hms.scankit.p;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Puts the events of a failed or unsigned upload back into the event cache, so that a later sync retries them.
 */
public class h implements i {
    private final List<J> events;
    private final String tag;
    private final String traceId;
    private final String type;

    public h(List<J> events, String tag, String traceId, String type) {
        this.events = events;
        this.tag = tag;
        this.traceId = traceId;
        this.type = type;
    }

    @Override
    public void run() {
        Context context = b.a();
        // Without a context, or with no events, nothing is read or written.
        if (context == null || events == null || events.isEmpty()) {
            return;
        }
        String prefsName = StringDecoder.decodeString("").intern();
        String key = n.a(tag, type);
        JSONArray cached;
        try {
            // A cached value that does not parse, including the "" default when nothing is stored
            // yet, starts a new array, so the events are still saved.
            cached = new JSONArray(da.b(context, prefsName, key, ""));
        } catch (JSONException e) {
            cached = new JSONArray();
        }
        for (J event : events) {
            try {
                // An event whose d() throws is logged with the trace id and skipped, and the
                // remaining events are still appended.
                cached.put(event.d());
            } catch (JSONException e) {
                T.c(StringDecoder.decodeString("").intern(), traceId);
            }
        }
        da.a(context, prefsName, key, cached.toString());
    }
}
