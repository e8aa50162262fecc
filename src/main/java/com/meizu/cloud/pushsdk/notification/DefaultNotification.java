/*
 * Posts only the base title and content, because it adds no style of its own.
 */
package com.meizu.cloud.pushsdk.notification;

import android.content.Context;

/**
 * Plain notification: title and content.
 */
public class DefaultNotification extends StyledNotification {

    public DefaultNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }
}
