package com.meizu.cloud.pushsdk.notification.system;

import android.content.Context;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;

/**
 * Video message: the long text; a click opens the video's page (click type web).
 */
public class VideoNotification extends AndroidTextNotification {

    public VideoNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }
}
