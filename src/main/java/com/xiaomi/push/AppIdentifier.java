/*
 * Identifies the app by the package name of the given Context.
 */
package com.xiaomi.push;

import android.content.Context;

/**
 * The app's identifier.
 */
public final class AppIdentifier {
    private AppIdentifier() {
    }

    public static String get(Context context) {
        return context.getPackageName();
    }
}
