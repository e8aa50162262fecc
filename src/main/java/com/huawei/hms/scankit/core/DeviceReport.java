/*
 * Builds a flat JSON report from the three app fields set through the setters, fields inherited
 * from BaseReport, the device model from Build.MODEL and two constant values.
 */
package com.huawei.hms.scankit.core;

import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReport extends BaseReport {
    public String appId;
    public String appName;
    public String appVersion;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Keys and the two constant values come from decoded strings; a null field value makes
        // JSONObject.put drop that key, so unset fields are absent rather than null.
        json.put(StringDecoder.decodeString("").intern(), appVersion);
        json.put(StringDecoder.decodeString("").intern(), sdkVersion);
        json.put(StringDecoder.decodeString("").intern(), Build.MODEL);
        json.put(StringDecoder.decodeString("").intern(), appId);
        json.put(StringDecoder.decodeString("").intern(), appName);
        json.put(StringDecoder.decodeString("").intern(), osVersion);
        json.put(StringDecoder.decodeString("").intern(), packageName);
        json.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());

        json.put(StringDecoder.decodeString("").intern(), language);
        json.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        json.put(StringDecoder.decodeString("").intern(), extra);
        return json;
    }


    public void setAppId(String id) {
        this.appId = id;
    }

    public void setAppName(String name) {
        this.appName = name;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }
}
