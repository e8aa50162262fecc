package com.xiaomi.push;

import android.content.Context;

/**
 * The app's identifier.
 */
public final class aq {
    private aq() {
    }

    public static String a(Context context) {
        return context.getPackageName();
    }
}
