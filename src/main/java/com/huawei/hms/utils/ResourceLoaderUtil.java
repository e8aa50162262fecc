package com.huawei.hms.utils;

import android.content.Context;
import android.content.res.Resources;

/** Looks up the app's resources by name; the context is set when the update provider or flow starts. */
public class ResourceLoaderUtil {
    private static Context context;

    public static synchronized void setContext(Context appContext) {
        context = appContext;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdId(String name) {
        return getIdentifier(name, "id");
    }

    /** The string resource of that name, or "" when there is none. */
    public static String getString(String name) {
        int id = getStringId(name);
        Context current = getContext();
        return id == 0 || current == null ? "" : current.getResources().getString(id);
    }

    private static int getIdentifier(String name, String type) {
        Context current = getContext();
        if (current == null || name == null || name.isEmpty()) {
            return 0;
        }
        Resources resources = current.getResources();
        return resources.getIdentifier(name, type, current.getPackageName());
    }
}
