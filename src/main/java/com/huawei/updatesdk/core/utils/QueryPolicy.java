package com.huawei.updatesdk.core.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether a URL fetcher may look its key up now: only with a Context, a key, and a fetcher that keeps what it finds.
 */
public final class QueryPolicy {

    private QueryPolicy() {
    }

    public static boolean canQuery(Context context, String key, boolean cacheEnabled) {
        return context != null && !TextUtils.isEmpty(key) && cacheEnabled;
    }
}
