/*
 * Adds no behaviour to StyledNotification. It is the base of the Android text and picture styles,
 * which override applyStyle.
 */
package com.meizu.cloud.pushsdk.notification.system;

import android.content.Context;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;

/**
 * Android standard style: title and content.
 */
public class AndroidStandardNotification extends StyledNotification {

    public AndroidStandardNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }
}
