/*
 * Holds a JsonRequest, and a() returns its toJson() result, building it anew on each call.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An upload request under its short name.
 */
public final class K {
    private final JsonRequest request;

    public K(JsonRequest request) {
        this.request = request;
    }

    public JSONObject a() throws JSONException {
        return request.toJson();
    }
}
