/*
 * Combines the string arrays kept under one key in two JSON texts into one JSON object that holds
 * their union. Equal texts are returned as they are; otherwise both texts are parsed and their
 * items pooled in a HashSet, so duplicates collapse and the original order is lost. If neither
 * text contributes items, the result is an empty string.
 */
package com.huawei.hms.framework.network.grs.c;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Merges the string lists that two JSON objects hold under one key. */
public class JsonListMerger {

    public static String a(String rspData, String lastData) throws JSONException {
        // rspData must not be null, since equals is called on it; lastData may be null.
        if (!rspData.equals(lastData)) {
            return b(rspData, lastData);
        }
        return rspData;
    }

    private static String b(String rspData, String lastData) throws JSONException {
        Set<String> set = new HashSet<>();
        String ips = StringDecoder.decodeString("").intern();
        JSONArray array;
        // A null or empty text is skipped, but a non-empty one must be a JSON object with an array
        // under the key, or JSONException propagates to the caller.
        if (!TextUtils.isEmpty(rspData)) {
            JSONObject json = new JSONObject(rspData);
            array = json.getJSONArray(ips);
            int len = array.length();

            for(int i = 0; i < len; ++i) {
                String ip = array.getString(i);
                set.add(ip);
            }
        }

        if (!TextUtils.isEmpty(lastData)) {
            JSONObject json = new JSONObject(lastData);
            array = json.getJSONArray(ips);
            int len = array.length();

            for(int i = 0; i < len; ++i) {
                String ip = array.getString(i);
                set.add(ip);
            }
        }

        // Example: arrays a,b and b,c give one array holding a, b and c once each, in hash-set
        // order.
        if (set.isEmpty()) {
            return "";
        } else {
            JSONObject rspJson = new JSONObject();
            JSONArray ipJsonArray = new JSONArray();
            Iterator<String> iterator = set.iterator();

            while(iterator.hasNext()) {
                ipJsonArray.put(iterator.next());
            }

            rspJson.put(ips, ipJsonArray);
            return rspJson.toString();
        }
    }
}
