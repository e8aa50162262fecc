/*
 * Static pass-through for string and long preference reads and writes, key removal and
 * preferences-name building. Each method forwards its arguments unchanged to the matching static
 * overload of da and returns its result, holding no state of its own.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import com.huawei.hms.scankit.p.da;

/**
 * SharedPreferences access of the reporter, through {@link da}.
 */
public final class PrefsStore {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private PrefsStore() {
    }

    public static String getString(Context context, String prefsName, String key, String def) {
        return da.b(context, prefsName, key, def);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        da.a(context, prefsName, key, value);
    }

    public static long getLong(Context context, String prefsName, String key, long def) {
        return da.b(context, prefsName, key, def);
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        da.a(context, prefsName, key, value);
    }

    public static void removeKeys(Context context, String prefsName, String... keys) {
        da.a(context, prefsName, keys);
    }

    public static String buildPrefsName(Context context, String base) {
        return da.a(context, base);
    }
}
