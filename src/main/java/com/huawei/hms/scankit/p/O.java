package com.huawei.hms.scankit.p;

import android.text.TextUtils;

import apkmanager.stringen.v1.H4029e307;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class O {
    public String a;
    public List<J> d;
    public String b_3;
    public String c_3;
    public String e;

    public O(String appId, String eventName, String region, List<J> records, String sessionId) {
        this.a = appId;
        this.b_3 = eventName;
        this.c_3 = region;
        this.d = records;
        this.e = sessionId;
    }

    private String a(String appId, String eventName) {
        String template2 = c.i(appId, eventName);
        if (TextUtils.isEmpty(template2)) {
            T.a(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern(), new Object[]{appId, eventName});
            return "";
        }
        if (H4029e307._se_v1("").intern().equals(eventName)) {
            return H4029e307._se_v1("").intern().replace(H4029e307._se_v1("").intern(), template2);
        }
        if (H4029e307._se_v1("").intern().equals(eventName)) {
            return H4029e307._se_v1("").intern().replace(H4029e307._se_v1("").intern(), template2);
        }
        if (H4029e307._se_v1("").intern().equals(eventName)) {
            return H4029e307._se_v1("").intern().replace(H4029e307._se_v1("").intern(), template2);
        }
        return "";
    }

    private byte[] a(K request) {
        try {
            JSONObject json = request.a();
            if (json != null) {
                return m.a(json.toString().getBytes(H4029e307._se_v1("").intern()));
            }
            T.c(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
        } catch (JSONException ex) {
            T.c(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
        } catch (UnsupportedEncodingException ex) {
            T.c(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
        }
        return new byte[0];
    }

    private JSONArray b() {
        JSONArray rawArray = new JSONArray();
        for (J record : this.d) {
            try {
                rawArray.put(record.d());
            } catch (JSONException ex) {
                T.b(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
            }
        }
        return rawArray;
    }

    private void c() {
        if (k.a(b.a(), H4029e307._se_v1("").intern(), 5242880)) {
            T.b(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
            return;
        }
        JSONArray rawArray = b();
        String cacheKey = n.a(this.a, this.b_3, this.e);
        T.b(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern() + cacheKey);
        da.a(b.a(), H4029e307._se_v1("").intern(), cacheKey, rawArray.toString());
    }

    private K d() {
        return ka.a(this.d, this.a, this.b_3, this.e, this.c_3);
    }

    public void a() {
        String endpoint = a(this.a, this.b_3);
        if (TextUtils.isEmpty(endpoint)) {
            if (!H4029e307._se_v1("").intern().equals(this.b_3)) {
                T.c(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
                return;
            }
        }
        if (!H4029e307._se_v1("").intern().equals(this.a) && !H4029e307._se_v1("").intern().equals(this.a)) {
            c();
        }
        K reqBody = d();
        if (reqBody == null) {
            j.a.a(new h(this.d, this.a, this.e, this.b_3));
        } else {
            byte[] payload = a(reqBody);
            if (payload.length != 0) {
                j.b.a(new e(payload, endpoint, this.a, this.b_3, this.e, this.d));
            } else {
                T.c(H4029e307._se_v1("").intern(), H4029e307._se_v1("").intern());
            }
        }
    }
}
