package com.meizu.cloud.pushsdk.http;

import apkmanager.stringen.v1.H4029e307;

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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(H4029e307._se_v1("").intern(), statusCode);
            jsonObject.put(H4029e307._se_v1("").intern(), body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return H4029e307._se_v1("").intern() + jsonObject.toString();
    }
}
