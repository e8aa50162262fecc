package com.igexin.assist.sdk;

import android.content.Context;

/**
 * Bridge to a phone maker's push channel. `brand` is the channel this device uses; it stays null until a channel is
 * set for the device, and then messages and settings go through it as well.
 */
public final class AssistSdk {
    private static final AssistSdk INSTANCE = new AssistSdk();

    /** One maker's push channel. */
    public interface Brand {
        boolean isSupport();

        String getBrandCode();

        void turnOffPush(Context context);

        void setSilentTime(Context context, int beginHour, int duration);
    }

    public volatile Brand brand;

    public static AssistSdk getInstance() {
        return INSTANCE;
    }

    /** The channel, when this device has a working one. */
    Brand supported() {
        Brand b = brand;
        return b != null && b.isSupport() ? b : null;
    }
}
