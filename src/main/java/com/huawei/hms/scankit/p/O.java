/*
 * Sends one batch of event records for an app, event name and session. a() resolves the endpoint
 * first and returns early when it is empty, except for one event name that may go on without one.
 * For most app ids the records are also stored locally as a JSON array. If no request body can be
 * built, the records go into an h task on j.a. Otherwise the compressed body and endpoint go into
 * an e task on j.b, or are logged and dropped when compression yields nothing.
 */
package com.huawei.hms.scankit.p;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.core.IoUtils;
import com.huawei.hms.scankit.core.ScanChecks;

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

    /**
     * An empty lookup result is logged and ends the method with "". Otherwise the endpoint comes
     * from one of three fixed templates chosen by event name, with a placeholder replaced by the
     * lookup result, and any other event name gets "".
     */
    private String a(String appId, String eventName) {
        String template2 = c.i(appId, eventName);
        if (TextUtils.isEmpty(template2)) {
            T.a(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), new Object[]{appId, eventName});
            return "";
        }
        if (StringDecoder.decodeString("").intern().equals(eventName)) {
            return StringDecoder.decodeString("").intern().replace(StringDecoder.decodeString("").intern(), template2);
        }
        if (StringDecoder.decodeString("").intern().equals(eventName)) {
            return StringDecoder.decodeString("").intern().replace(StringDecoder.decodeString("").intern(), template2);
        }
        if (StringDecoder.decodeString("").intern().equals(eventName)) {
            return StringDecoder.decodeString("").intern().replace(StringDecoder.decodeString("").intern(), template2);
        }
        return "";
    }

    /**
     * A missing JSON body and both exceptions all end in an empty array, which the caller treats
     * as "nothing to send".
     */
    private byte[] a(K request) {
        try {
            JSONObject json = request.a();
            if (json != null) {
                return IoUtils.compress(json.toString().getBytes(StringDecoder.decodeString("").intern()));
            }
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } catch (JSONException ex) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } catch (UnsupportedEncodingException ex) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        return new byte[0];
    }

    /**
     * A record whose d() throws is logged and skipped, so the array can be shorter than the list.
     */
    private JSONArray b() {
        JSONArray rawArray = new JSONArray();
        for (J record : this.d) {
            try {
                rawArray.put(record.d());
            } catch (JSONException ex) {
                T.b(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
        }
        return rawArray;
    }

    private void c() {
        // Nothing is stored once the file passes 5242880 bytes (5 MiB), so the local copy stops
        // growing at that size.
        if (ScanChecks.isFileTooLarge(b.a(), StringDecoder.decodeString("").intern(), 5242880)) {
            T.b(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return;
        }
        JSONArray rawArray = b();
        // The key combines app id, event name and session id, so batches differing in any of the
        // three are kept under separate keys.
        String cacheKey = n.a(this.a, this.b_3, this.e);
        T.b(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + cacheKey);
        da.a(b.a(), StringDecoder.decodeString("").intern(), cacheKey, rawArray.toString());
    }

    private K d() {
        return ka.a(this.d, this.a, this.b_3, this.e, this.c_3);
    }

    public void a() {
        String endpoint = a(this.a, this.b_3);
        if (TextUtils.isEmpty(endpoint)) {
            // An empty endpoint is tolerated only for this one event name; any other name logs and
            // abandons the batch.
            if (!StringDecoder.decodeString("").intern().equals(this.b_3)) {
                T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                return;
            }
        }
        // Local storage happens before sending and regardless of whether sending later succeeds.
        if (!StringDecoder.decodeString("").intern().equals(this.a) && !StringDecoder.decodeString("").intern().equals(this.a)) {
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
                T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
        }
    }
}
