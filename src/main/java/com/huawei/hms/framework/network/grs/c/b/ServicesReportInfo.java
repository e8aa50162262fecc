package com.huawei.hms.framework.network.grs.c.b;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The report info of a server query with the names of the services it asks for. */
public class ServicesReportInfo implements com.huawei.hms.framework.network.grs.report.GrsReportInfo {
    private Context b_3;
    private GrsBaseInfo a;
    private Set<String> c = new HashSet<String>();

    public ServicesReportInfo(GrsBaseInfo grsBaseInfo, Context context) {
        this.a = grsBaseInfo;
        this.b_3 = context;
    }

    // Builds the JSON from the set looked up for this package and base info.
    private String e() {
        Set<String> services = com.huawei.hms.framework.network.grs.b.GrsServiceRegistry.a(b_3.getPackageName(), a).b();

        if (services.isEmpty()) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String item : services) {
            jsonArray.put(item);
        }
        String key = StringDecoder.decodeString("").intern();
        try {
            jsonObject.put(key, jsonArray);
        } catch (JSONException e) {
            return "";
        }
        Logger.i(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern(),
                jsonObject.toString());
        return jsonObject.toString();
    }

    // Builds the JSON from the services added through a(String).
    private String f() {
        String tag = StringDecoder.decodeString("").intern();
        Logger.v(tag, StringDecoder.decodeString("").intern());

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String item : c) {
            jsonArray.put(item);
        }
        String key = StringDecoder.decodeString("").intern();
        try {
            jsonObject.put(key, jsonArray);
        } catch (JSONException e) {
            return "";
        }
        Logger.v(tag, StringDecoder.decodeString("").intern(),
                jsonObject.toString());
        return jsonObject.toString();
    }

    public Context a() {
        return b_3;
    }

    /**
     * Adds a service name to the report.
     *
     * @param name the service name
     */
    public void a(String name) {
        c.add(name);
    }

    public GrsBaseInfo b() {
        return a;
    }

    /**
     * Get Grs report info to Json String Format
     *
     * @return if no services were added, the JSON built from the looked-up set,
     * else the added services with Json String Format
     */
    public String c() {
        if (c.size() == 0) {
            return e();
        } else {
            return f();
        }
    }

    public Set<String> d() {
        return c;
    }

    @Override
    public GrsBaseInfo getGrsBaseInfo() {
        return a;
    }

    @Override
    public Context getContext() {
        return b_3;
    }
}
