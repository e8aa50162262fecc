package com.huawei.hms.framework.network.grs;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads one address out of a GRS answer of the form {service:{key:url}}. */
public class GrsAnswerReader {
    public static String a(String servicesJson, String serviceName, String key) {
        if (servicesJson == null || servicesJson.isEmpty()) {
            return "";
        }
        try {
            JSONObject service = new JSONObject(servicesJson).optJSONObject(serviceName);
            return service == null ? "" : service.optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
