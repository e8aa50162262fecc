package com.meizu.cloud.pushsdk.notification;

import android.content.Context;

import com.meizu.cloud.pushsdk.notification.system.AndroidPictureNotification;

/**
 * Pure picture message: the picture, else the long text.
 */
public class PictureNotification extends AndroidPictureNotification {

    public PictureNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }
}
