/*
 * Stores push state for each package in its own private SharedPreferences file, so one app context
 * can keep a separate token, push id, expiry, alias and switches for several packages. Every
 * getter and setter opens that file through prefs(). A getter returns a fixed default when its key
 * is absent: an empty string for text, 0 for the expiry, true for the notification and through
 * switches, and false for the pending switch and registration. Setters use apply(), which updates
 * the in-memory values at once and writes to disk later. getInstallTime asks PackageManager
 * instead of the preferences.
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Per-package push state, kept in one SharedPreferences file for each package.
 */
public class PackageUtils {
    private static final String PREFS_PREFIX = "mzpush_state_";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_STATE = "token_state";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_EXPIRE_TIME = "push_id_expire_time";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_THROUGH_ENABLED = "through_enabled";
    private static final String KEY_PENDING_SWITCH = "pending_switch";
    private static final String KEY_PUSH_REGISTERED = "push_registered";

    /**
     * The file name is the prefix followed by the package name, so each package gets its own file;
     * a null package name becomes the suffix "null" through string concatenation.
     */
    private static SharedPreferences prefs(Context context, String packageName) {
        return context.getSharedPreferences(PREFS_PREFIX + packageName, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context, String packageName) {
        // Gives an empty string both when no token was saved and when an empty one was, so callers
        // cannot tell these apart.
        return prefs(context, packageName).getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token, String packageName) {
        prefs(context, packageName).edit().putString(KEY_TOKEN, token).apply();
    }

    public static void saveTokenState(Context context, int state, String packageName) {
        prefs(context, packageName).edit().putInt(KEY_TOKEN_STATE, state).apply();
    }

    public static String getPushId(Context context, String packageName) {
        return prefs(context, packageName).getString(KEY_PUSH_ID, "");
    }

    public static void setPushId(Context context, String pushId, String packageName) {
        prefs(context, packageName).edit().putString(KEY_PUSH_ID, pushId).apply();
    }

    /**
     * Gives 0 when no expiry was ever stored and also after clearPackageData has removed it.
     */
    public static int getExpireTime(Context context, String packageName) {
        return prefs(context, packageName).getInt(KEY_EXPIRE_TIME, 0);
    }

    public static void setExpireTime(Context context, int epochSeconds, String packageName) {
        prefs(context, packageName).edit().putInt(KEY_EXPIRE_TIME, epochSeconds).apply();
    }

    // after unregistering: the push id becomes the given value and its expiry is dropped
    public static void clearPackageData(Context context, String pushId, String packageName) {
        // Both changes go through one editor, so the new push id and the removed expiry are
        // applied together; after this call getExpireTime returns 0.
        prefs(context, packageName).edit().putString(KEY_PUSH_ID, pushId).remove(KEY_EXPIRE_TIME).apply();
    }

    public static String getAlias(Context context, String packageName) {
        return prefs(context, packageName).getString(KEY_ALIAS, "");
    }

    /**
     * The package name comes before the alias here, while saveToken and setPushId take the package
     * last; swapped arguments would write to the wrong file.
     */
    public static void setAlias(Context context, String packageName, String alias) {
        prefs(context, packageName).edit().putString(KEY_ALIAS, alias).apply();
    }

    public static boolean isNotificationEnabled(Context context, String packageName) {
        // Defaults to true, so a package with no saved choice counts as having notifications on.
        return prefs(context, packageName).getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public static void setNotificationEnabled(Context context, String packageName, boolean enabled) {
        prefs(context, packageName).edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply();
    }

    public static boolean isThroughEnabled(Context context, String packageName) {
        return prefs(context, packageName).getBoolean(KEY_THROUGH_ENABLED, true);
    }

    public static void setThroughEnabled(Context context, String packageName, boolean enabled) {
        prefs(context, packageName).edit().putBoolean(KEY_THROUGH_ENABLED, enabled).apply();
    }

    public static boolean getPendingSwitch(Context context, String packageName) {
        return prefs(context, packageName).getBoolean(KEY_PENDING_SWITCH, false);
    }

    public static void setPendingSwitch(Context context, String packageName, boolean pending) {
        prefs(context, packageName).edit().putBoolean(KEY_PENDING_SWITCH, pending).apply();
    }

    public static boolean isPushRegistered(Context context, String packageName) {
        return prefs(context, packageName).getBoolean(KEY_PUSH_REGISTERED, false);
    }

    /**
     * Writes the same key that isPushRegistered reads, even though the two methods have different
     * names.
     */
    public static void setPushEnabled(Context context, String packageName, boolean registered) {
        prefs(context, packageName).edit().putBoolean(KEY_PUSH_REGISTERED, registered).apply();
    }

    // first install time of the package in ms, 0 when it is not installed
    public static long getInstallTime(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details, and firstInstallTime is in milliseconds
            // since the epoch.
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        } catch (RuntimeException e) {
            // Any other runtime failure from the package manager also gives 0, so callers cannot
            // tell an error from a package that is not installed.
            return 0L;
        }
    }
}
