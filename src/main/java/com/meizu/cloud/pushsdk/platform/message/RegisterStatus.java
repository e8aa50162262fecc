/*
 * parseValue, run from the BasicPushStatus constructor, stores the push id and how long it stays
 * valid. Setters let a status be built by hand through the empty constructor.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Answer to a register request: the push id and how many seconds it stays valid.
 */
public class RegisterStatus extends BasicPushStatus {
    private String pushId;
    private int expireTime;

    public RegisterStatus() {
    }

    public RegisterStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValue(JSONObject value) {
        pushId = value.optString(StringDecoder.decodeString("").intern(), null);
        // optInt yields 0 when the key is missing or not a number, so a missing expiry reads as 0
        // seconds.
        expireTime = value.optInt(StringDecoder.decodeString("").intern());
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }
}
