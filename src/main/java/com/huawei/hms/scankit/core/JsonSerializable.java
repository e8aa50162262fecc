package com.huawei.hms.scankit.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of an upload request written as JSON.
 */
public interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
