/*
 * Reads and writes strings in a private SharedPreferences file named at construction; getValue
 * serves GrsKeyValueStore through the same read.
 */
package com.huawei.hms.framework.network.grs.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.framework.network.grs.storage.GrsKeyValueStore;

/** A string store in the app's SharedPreferences. */
public class PreferencesStore implements GrsKeyValueStore {
    private final SharedPreferences preferences;

    public PreferencesStore(Context context, String fileName) {
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String a(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void b(String key, String value) {
        // apply updates the in-memory values at once, so later reads see them, but writes to disk
        // in the background.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String getValue(String key, String defValue) {
        return a(key, defValue);
    }
}
