/*
 * Holds one reply's status code and body, where the body is null when no response bytes were read,
 * and prints them as a labelled JSON object.
 */
package com.meizu.cloud.pushsdk.http;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public String toString() {
        // A JSON error while filling the object is printed, and whatever was added is still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecoder.decodeString("").intern(), statusCode);
            jsonObject.put(StringDecoder.decodeString("").intern(), body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return StringDecoder.decodeString("").intern() + jsonObject.toString();
    }
}
