/*
 * Opens one private preferences file by name through init and can wipe it; clear does nothing
 * until init has run.
 */
package com.vivo.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One named preferences file of the SDK. */
public final class StorageHelper {
    private SharedPreferences preferences;

    public StorageHelper() {
    }

    public void init(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void clear() {
        if (preferences != null) {
            // commit removes every key in the file synchronously.
            preferences.edit().clear().commit();
        }
    }
}
