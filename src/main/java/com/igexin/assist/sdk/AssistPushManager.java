package com.igexin.assist.sdk;

import android.content.Context;

/** Passes the app's push settings on to the maker's push channel, when there is one. */
public final class AssistPushManager {
    private static final AssistPushManager INSTANCE = new AssistPushManager();

    public static AssistPushManager getInstance() {
        return INSTANCE;
    }

    public void turnOffPush(Context context) {
        AssistSdk.Brand brand = AssistSdk.getInstance().supported();
        if (brand != null) {
            brand.turnOffPush(context);
        }
    }

    public void setSilentTime(Context context, int beginHour, int duration) {
        AssistSdk.Brand brand = AssistSdk.getInstance().supported();
        if (brand != null) {
            brand.setSilentTime(context, beginHour, duration);
        }
    }
}
