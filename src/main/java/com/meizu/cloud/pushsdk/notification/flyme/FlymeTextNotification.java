/*
 * A text notification that uses the vendor layout when the app has one and runs on Android 7 or
 * later. Otherwise it falls back to the expandable text of AndroidTextNotification.
 */
package com.meizu.cloud.pushsdk.notification.flyme;

import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.system.AndroidTextNotification;

/**
 * Vendor look (layout found by name), else expandable text.
 */
public class FlymeTextNotification extends AndroidTextNotification {

    public FlymeTextNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyStyle(Notification.Builder builder, MessageV3 message) {
        // False means no custom view was set, so the parent's text style still applies.
        if (!applyVendorLayout(builder, message)) {
            super.applyStyle(builder, message);
        }
    }
}
