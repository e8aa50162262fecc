package com.xiaomi.push;

import android.content.Context;

/**
 * Times kept in the app's shared preferences.
 */
public final class at {
    private final Context context;

    private at(Context context) {
        this.context = context.getApplicationContext();
    }

    public static at a(Context context) {
        return new at(context);
    }

    /** The time stored under the key, or 0. */
    public long a(String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public void a(String prefsName, String key, long time) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, time).apply();
    }
}
