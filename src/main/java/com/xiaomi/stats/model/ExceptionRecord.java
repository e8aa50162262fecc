/*
 * Exception event record that adds message, code, time and detail keys to the base JSON.
 */
package com.xiaomi.stats.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExceptionRecord extends BaseRecord {
    public int code;
    public String detail;
    public String message;
    public long time;

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject localJSONObject = super.toJson();
            if (localJSONObject == null) {
                return null;
            }
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.message);
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.code);
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.time);
            localJSONObject.put(StringDecoder.decodeString("").intern(), this.detail != null ? this.detail : "");
            return localJSONObject;
        } catch (JSONException localJSONException) {
            com.xiaomi.channel.commonutils.logger.Logger.log(localJSONException);
        }
        return null;
    }

    @Override
    public final String toJsonString() {
        return super.toJsonString();
    }
}
