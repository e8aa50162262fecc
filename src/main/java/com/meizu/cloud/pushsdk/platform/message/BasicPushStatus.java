package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A push-platform answer: code and message, plus the fields of its "value" object that a subclass reads.
 * Server JSON, under hidden keys: code, message and the value object.
 */
public abstract class BasicPushStatus implements Serializable {
    private String code;
    private String message;

    public BasicPushStatus() {
    }

    public BasicPushStatus(String json) {
        try {
            JSONObject object = new JSONObject(json);
            code = object.optString(StringDecoder.decodeString("").intern(), null);
            message = object.optString(StringDecoder.decodeString("").intern(), null);
            JSONObject value = object.optJSONObject(StringDecoder.decodeString("").intern());
            if (value != null) {
                parseValue(value);
            }
        } catch (Exception e) {
            code = null;
            message = e.getMessage();
        }
    }

    protected abstract void parseValue(JSONObject value);

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
