/*
 * Shows the message's picture file in BigPictureStyle with the content as summary. It falls back
 * to the parent's BigText style when there is no style, no path, or the file cannot be decoded.
 */
package com.meizu.cloud.pushsdk.notification.system;

import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;

/**
 * Android expandable picture (BigPictureStyle of the message's picture file), else the long text.
 */
public class AndroidPictureNotification extends AndroidTextNotification {

    public AndroidPictureNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyStyle(Notification.Builder builder, MessageV3 message) {
        String path = message.getNotificationStyle() != null ? message.getNotificationStyle().getPicturePath() : null;
        // decodeFile returns null for a missing or non-image file, which sends control to the
        // fallback branch.
        Bitmap picture = path != null ? BitmapFactory.decodeFile(path) : null;
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(message.getContent()));
        } else {
            super.applyStyle(builder, message);
        }
    }
}
