package com.xiaomi.push;

import android.content.Context;

/**
 * Times kept in the app's shared preferences.
 */
public final class TimePrefs {
    private final Context context;

    private TimePrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TimePrefs from(Context context) {
        return new TimePrefs(context);
    }

    /** The time stored under the key, or 0. */
    public long getTime(String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public void putTime(String prefsName, String key, long time) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, time).apply();
    }
}
