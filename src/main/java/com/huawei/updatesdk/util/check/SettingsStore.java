/*
 * Reads values through android.os.SystemProperties, a hidden platform class. Any Throwable, such
 * as the class or method being missing at run time, returns the caller's default instead.
 */
package com.huawei.updatesdk.util.check;

import android.os.SystemProperties;

/**
 * Read-only system settings (system properties) with a default on any failure.
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    public static String get(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (Throwable e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            return SystemProperties.getInt(key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
