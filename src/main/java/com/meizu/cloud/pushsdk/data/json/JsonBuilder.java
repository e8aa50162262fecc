/*
 * Collects string pairs into one JSONObject through chained put calls and renders it as text with
 * toString; a JSONException from put comes back unchecked as IllegalArgumentException.
 */
package com.meizu.cloud.pushsdk.data.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the text of a JSON object from string pairs.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
