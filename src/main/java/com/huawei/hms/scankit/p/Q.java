/*
 * Reads lists of J records kept as JSON array strings in two preference stores, here called
 * primary and secondary, and merges them into one map keyed by preference key. The three-argument
 * entry point either reads both whole stores, keeping only the keys in the set from n.a, or reads
 * just one key that n.a builds from the name and the organisation id. Each stored string is parsed
 * into a list by the key/payload parser. The two resulting maps are then joined with the primary
 * lists first.
 */
package com.huawei.hms.scankit.p;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class Q {
    /**
     * Returns null for a null context. Otherwise it filters the store's entries down to the known
     * keys before parsing, so unknown keys never reach the result.
     */
    public static Map<String, List<J>> a(Context context, String prefsName) {
        if (context == null) {
            return null;
        }
        Map<String, ?> preferences = da.b(context, prefsName).getAll();
        a(preferences);
        return b(preferences);
    }
    public static Map<String, List<J>> a(
            Context context, String prefsName, String orgId) {
        Map<String, List<J>> primaryMap;
        Map<String, List<J>> secondaryMap;
        // Calling equals on the constant means a null orgId gives false instead of throwing.
        final boolean orgIdMatches = StringDecoder.decodeString("").intern().equals(orgId);
        String secondaryPrefs = StringDecoder.decodeString("").intern();
        String primaryPrefs = StringDecoder.decodeString("").intern();
        // A matching org id or an empty name reads both whole stores. Any other pair reads a
        // single joined key from each store.
        if (orgIdMatches || TextUtils.isEmpty(prefsName)) {
            T.b(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
            primaryMap = a(context, primaryPrefs);
            secondaryMap = a(context, secondaryPrefs);
            return a(primaryMap, secondaryMap);
        }
        final String joinedKey = n.a(prefsName, orgId);

        primaryMap = b(context, primaryPrefs, joinedKey);
        secondaryMap = b(context, secondaryPrefs, joinedKey);
        return a(primaryMap, secondaryMap);
    }
    // Appends the lists of the second map to those of the first, key by key.
    public static Map<String, List<J>> a(
            Map<String, List<J>> keep,
            Map<String, List<J>> extra) {
        // When either side is empty, the other map itself is returned rather than a copy.
        if (keep.size() == 0 && extra.size() == 0) {
            return new HashMap<String, List<J>>();
        }
        if (keep.size() == 0) {
            return extra;
        }
        if (extra.size() == 0) {
            return keep;
        }
        // The result starts from extra, so keys found only there survive. Keep's own list objects
        // are extended in place, so the caller's keep map also sees the appended items. Example:
        // keep {k:[x]} and extra {k:[y], m:[z]} give {k:[x,y], m:[z]}.
        Map<String, List<J>> result = new HashMap<String, List<J>>(extra);
        for (Map.Entry<String, List<J>> entry : keep.entrySet()) {
            String key = entry.getKey();
            List<J> value = entry.getValue();
            if (extra.get(key) != null) {
                value.addAll(extra.get(key));
            }
            result.put(key, value);
        }
        return result;
    }
    public static void a(
            String key, String payload, Map<String, List<J>> result) {
        String tag = StringDecoder.decodeString("").intern();
        List<J> batch = new ArrayList<J>();
        JSONArray array;
        try {
            // An empty payload, unparseable JSON or an empty array leaves result untouched, so the
            // key is then absent rather than mapped to an empty list.
            if (TextUtils.isEmpty(payload))
                return;
            array = new JSONArray(payload);
        } catch (JSONException error) {
            T.c(tag, StringDecoder.decodeString("").intern());
            return;
        }
        if (array.length() == 0)
            return;
        // Elements that fail to parse are skipped one at a time. If every element fails, the key
        // is still put with an empty list.
        for (int i = 0; i < array.length(); i++) {
            J parsed = new J();
            try {
                parsed.a(array.getJSONObject(i));
                batch.add(parsed);
            } catch (JSONException error) {
                T.c(tag, StringDecoder.decodeString("").intern());
            }
        }
        result.put(key,batch);
    }
    // Drops every entry whose key is not among the known keys.
    public static void a(Map<String, ?> prefs) {
        // Removal goes through the iterator so the map can be changed while it is being walked.
        // The map passed in is changed in place.
        Iterator<? extends Map.Entry<String, ?>> it = prefs.entrySet().iterator();
        Set<String> known = n.a(B.a().b());
        while (it.hasNext()) {
            Map.Entry<String, ?> slot = it.next();
            if (!known.contains(slot.getKey())) {
                it.remove();
            }
        }
    }
    public static Map<String, List<J>> b(
            Context context, String prefsName, String key) {
        // A missing key yields the empty default, which the parser treats as nothing to add, so
        // the returned map is then empty.
        String payload = da.b(
                context, prefsName, key, "");
        HashMap<String, List<J>> out = new HashMap<String, List<J>>();
        a(key,payload,out);
        return out;
    }
    public static Map<String, List<J>> b(Map<String, ?> items) {
        HashMap<String, List<J>> out = new HashMap<String, List<J>>();
        for (Map.Entry<String, ?> entry : items.entrySet()) {
            String slot = entry.getKey();
            // Only string values are parsed; entries of any other type are ignored.
            if (entry.getValue() instanceof String) {
                a(slot,(String) entry.getValue(),out);
            }
        }
        return out;
    }
}
