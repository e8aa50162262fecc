package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.ScanResultJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cached event record under its short names.
 */
public class J extends ScanResultJson {
    public void a(JSONObject json) {
        parseJson(json);
    }

    public String b() {
        return getScanType();
    }

    public String c() {
        return getTime();
    }

    /** The stored (encrypted) form, which {@link #a(JSONObject)} reads back. */
    public JSONObject d() throws JSONException {
        return toEncryptedJson();
    }
}
