/*
 * Holds the header of an upload request: the setters fill the fields one by one, and toJson writes
 * them under five fixed keys. A field that was never set is null, and org.json's put removes the
 * key for a null value, so that field is left out of the object.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed header of an upload request.
 */
public class SignedRecord implements RequestHeader {
    private String requestId;
    private String appId;
    private String category;
    private String timestamp;
    private String signature;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * A new object is built on each call, so setter calls made after one toJson show up in the
     * next.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(StringDecoder.decodeString("").intern(), requestId);
        json.put(StringDecoder.decodeString("").intern(), appId);
        json.put(StringDecoder.decodeString("").intern(), category);
        json.put(StringDecoder.decodeString("").intern(), timestamp);
        json.put(StringDecoder.decodeString("").intern(), signature);
        return json;
    }
}
