/*
 * Holds the "config" part of an upload request: four identifiers and three outcome fields, filled
 * through setters and written by toJson under seven fixed keys in field order. Fields never set
 * are null, and org.json's put drops the key for a null value, so they are absent from the object
 * rather than written as null.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "config" part of an upload request: identifiers and the resolved session outcome.
 */
public class StatusRecord implements JsonSerializable {
    private String token;
    private String deviceId;
    private String source;
    private String tokenA;
    /**
     * error, warning and result match the three ResultType values, so each resolved identifier
     * fills one of them.
     */
    private String error;
    private String warning;
    private String result;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTokenA(String tokenA) {
        this.tokenA = tokenA;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The object is rebuilt on every call and reflects the setters called up to that point.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(StringDecoder.decodeString("").intern(), token);
        json.put(StringDecoder.decodeString("").intern(), deviceId);
        json.put(StringDecoder.decodeString("").intern(), source);
        json.put(StringDecoder.decodeString("").intern(), tokenA);
        json.put(StringDecoder.decodeString("").intern(), error);
        json.put(StringDecoder.decodeString("").intern(), warning);
        json.put(StringDecoder.decodeString("").intern(), result);
        return json;
    }
}
