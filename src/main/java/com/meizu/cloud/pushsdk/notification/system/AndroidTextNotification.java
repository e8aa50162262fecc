/*
 * Sets a BigTextStyle whose text is the style's expandable text when present, else the message
 * content. AndroidPictureNotification and VideoNotification inherit this behaviour.
 */
package com.meizu.cloud.pushsdk.notification.system;

import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;

/**
 * Android expandable text (BigTextStyle).
 */
public class AndroidTextNotification extends AndroidStandardNotification {

    public AndroidTextNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyStyle(Notification.Builder builder, MessageV3 message) {
        // A style whose expandable text is null counts as no style, so the content is expanded
        // instead.
        String text = message.getNotificationStyle() != null && message.getNotificationStyle().getExpandableText() != null
                ? message.getNotificationStyle().getExpandableText() : message.getContent();
        builder.setStyle(new Notification.BigTextStyle().bigText(text));
    }
}
