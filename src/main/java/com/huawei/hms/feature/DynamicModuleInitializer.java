package com.huawei.hms.feature;

import android.content.Context;

/** Holds the context that dynamically loaded modules run with. */
public class DynamicModuleInitializer {
    private static Context context;

    public static synchronized void initializeModule(Context moduleContext) {
        context = moduleContext;
    }

    public static synchronized Context getContext() {
        return context;
    }
}
