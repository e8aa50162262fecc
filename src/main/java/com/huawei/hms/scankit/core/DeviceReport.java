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

        json.put(StringDecoder._se_v1("").intern(), appVersion);
        json.put(StringDecoder._se_v1("").intern(), sdkVersion);
        json.put(StringDecoder._se_v1("").intern(), Build.MODEL);
        json.put(StringDecoder._se_v1("").intern(), appId);
        json.put(StringDecoder._se_v1("").intern(), appName);
        json.put(StringDecoder._se_v1("").intern(), osVersion);
        json.put(StringDecoder._se_v1("").intern(), packageName);
        json.put(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern());

        json.put(StringDecoder._se_v1("").intern(), language);
        json.put(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern());
        json.put(StringDecoder._se_v1("").intern(), extra);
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
