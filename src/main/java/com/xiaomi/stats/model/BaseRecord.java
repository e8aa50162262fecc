/*
 * Common fields of a stats record and their JSON form. Subclasses call toJson through super and
 * then add their own keys. The device id and OS version are captured when the record is
 * constructed.
 */
package com.xiaomi.stats.model;

import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.push.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRecord {
    public String name;
    public int sequence;
    public int type;
    public String uid;
    private String deviceId = DeviceInfo.getDeviceId();
    /**
     * OS release and incremental build number, joined by a fixed separator.
     */
    private String osVersion = (Build.VERSION.RELEASE + StringDecoder.decodeString("").intern() + Build.VERSION.INCREMENTAL);
    public String token;

    /**
     * Logs and returns null if any put throws JSONException, and toJsonString then yields "". A
     * null name, token or uid leaves that key out, because JSONObject.put removes the key when the
     * value is null.
     */
    public JSONObject toJson() {
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put(StringDecoder.decodeString("").intern(), type);
            localJSONObject.put(StringDecoder.decodeString("").intern(), sequence);
            localJSONObject.put(StringDecoder.decodeString("").intern(), name);
            localJSONObject.put(StringDecoder.decodeString("").intern(), osVersion);
            localJSONObject.put(StringDecoder.decodeString("").intern(), deviceId);
            localJSONObject.put(StringDecoder.decodeString("").intern(), token);
            localJSONObject.put(StringDecoder.decodeString("").intern(), uid);
            return localJSONObject;
        } catch (JSONException localJSONException) {
            com.xiaomi.channel.commonutils.logger.Logger.log(localJSONException);
        }
        return null;
    }

    public String toJsonString() {
        JSONObject localJSONObject = toJson();
        if (localJSONObject == null) {
            return "";
        }
        return localJSONObject.toString();
    }
}
