/*
 * Reads and writes single values in a SharedPreferencesManager store named from the app's package
 * name plus a decoded suffix. The store is looked up again on each call.
 */
package com.igexin.push.util;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.api.SharedPreferencesManager;

/** The SDK's own SharedPreferences file. */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    private static SharedPreferencesManager prefs(Context context) {
        // context must be non-null, since getPackageName is called on it.
        return SharedPreferencesManager.get(context.getPackageName() + StringDecoder.decodeString("").intern());
    }

    public static Object get(Context context, String key, Object def) {
        return prefs(context).getParam(key, def);
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).saveParam(key, value);
    }
}
