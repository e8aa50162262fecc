/*
 * Stores values in the private "updatesdk_settings" preferences of the Context that
 * ContextProvider holds, so the system must have created that provider first. Each call looks the
 * preferences up again. Times go under the key plus ".time", so putTime("check", t) writes
 * "check.time" and never overwrites the string stored under "check". Writes use apply and are
 * saved asynchronously.
 */
package com.huawei.updatesdk.support.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.updatesdk.support.app.context.ContextProvider;

/**
 * The module's persistent key/value store (SharedPreferences). A time put under a key is kept apart from the
 * string put under the same key.
 */
public final class SettingsStore {

    private static final String PREFS_NAME = "updatesdk_settings";

    private static final String TIME_SUFFIX = ".time";

    private static final SettingsStore INSTANCE = new SettingsStore();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ContextProvider.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null for a key that was never put.
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getTime(String key) {
        // Returns 0 for a key whose time was never put.
        return prefs().getLong(key + TIME_SUFFIX, 0L);
    }

    public void putTime(String key, long millis) {
        prefs().edit().putLong(key + TIME_SUFFIX, millis).apply();
    }
}
