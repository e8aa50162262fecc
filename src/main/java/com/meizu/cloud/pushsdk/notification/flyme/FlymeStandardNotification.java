/*
 * A standard notification that uses the vendor layout when the app has one and runs on Android 7
 * or later. Otherwise it falls back to the style of AndroidStandardNotification.
 */
package com.meizu.cloud.pushsdk.notification.flyme;

import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.system.AndroidStandardNotification;

/**
 * Vendor look (layout found by name), else the Android standard style.
 */
public class FlymeStandardNotification extends AndroidStandardNotification {

    public FlymeStandardNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyStyle(Notification.Builder builder, MessageV3 message) {
        // False means no custom view was set, so the parent's standard style still applies.
        if (!applyVendorLayout(builder, message)) {
            super.applyStyle(builder, message);
        }
    }
}
