/*
 * A single store for int settings, opened by init with the application context under a name from
 * StringDecoder. Before init, writes are dropped and reads give the default. Each method reads the
 * volatile field once into a local, so one call works on one store even if init runs again
 * meanwhile.
 */
package com.vivo.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringDecoder;

/** The SDK's settings store, opened once the push manager has the app context. */
public final class PrefsStore {
    private static final PrefsStore INSTANCE = new PrefsStore();
    private volatile SharedPreferences preferences;

    private PrefsStore() {
    }

    public static PrefsStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(StringDecoder.decodeString("").intern(), Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        SharedPreferences store = preferences;
        if (store != null) {
            store.edit().putInt(key, value).commit();
        }
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences store = preferences;
        Object stored = store == null ? null : store.getAll().get(key);
        // A value stored under the key with another type also gives the default; for example, a
        // long 5 returns defaultValue.
        return stored instanceof Integer ? (Integer) stored : defaultValue;
    }
}
