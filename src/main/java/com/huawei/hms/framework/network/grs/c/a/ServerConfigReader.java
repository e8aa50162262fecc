/*
 * Loads a JSON asset once and keeps the parsed ServiceConfig in a static field for the rest of the
 * process. The method is static synchronized, so concurrent first callers wait and only one of
 * them reads and parses the asset. It fills the config from one nested object: a string list from
 * an array, two strings and an int.
 */
package com.huawei.hms.framework.network.grs.c.a;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.report.ServiceConfig;
import com.huawei.hms.framework.network.grs.d.AssetReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the bundled GRS server config once and keeps it. */
public class ServerConfigReader {

    private static final String a = "";

    /**
     * Null until a parse succeeds; once set it is returned by every later call without reading the
     * asset again.
     */
    private static ServiceConfig b = null;

    /**
     * Reads the bundled service configuration once and keeps it in memory.
     *
     * @param context application context.
     * @return the cached configuration, or null when the asset text is empty.
     */
    public synchronized static ServiceConfig a(Context context) {
        if (b != null) {
            return b;
        }

        // An empty result, such as from a missing asset, returns null without caching, so the next
        // call tries again.
        String jsonString = AssetReader.a(StringDecoder.decodeString("").intern(), context);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject config = new JSONObject(jsonString);
            JSONObject service = config.getJSONObject(StringDecoder.decodeString("").intern());
            JSONArray jsonArray = service.getJSONArray(StringDecoder.decodeString("").intern());
            List<String> tempList = null;
            // An empty array leaves tempList null, so the config receives null rather than an
            // empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                tempList = new ArrayList<String>();
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    tempList.add(jsonArray.get(i).toString());
                }
            }
            b = new ServiceConfig();
            b.a(tempList);
            b.b(service.getString(StringDecoder.decodeString("").intern()));
            b.a(service.getString(StringDecoder.decodeString("").intern()));
            b.a(service.getInt(StringDecoder.decodeString("").intern()));
        } catch (JSONException e) {
            // If the outer object, the nested object or its array is missing, the exception occurs
            // before b is assigned, so null is returned and nothing is cached.
            Logger.w(a, StringDecoder.decodeString("").intern(), e);
        }

        return b;
    }
}
