package com.meizu.cloud.pushsdk.notification.model;

import android.text.TextUtils;

import com.meizu.cloud.pushsdk.handler.MessageV3;

/**
 * Id and key (tag) under which a message's notification is posted.
 */
public class NotificationModel {
    private final int notifyId;
    private final String notifyKey;

    private NotificationModel(int notifyId, String notifyKey) {
        this.notifyId = notifyId;
        this.notifyKey = notifyKey;
    }

    // null when the message names no notification
    public static NotificationModel from(MessageV3 message) {
        if (message == null || (message.getNotifyId() == 0 && TextUtils.isEmpty(message.getNotifyKey()))) {
            return null;
        }
        return new NotificationModel(message.getNotifyId(), message.getNotifyKey());
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getNotifyKey() {
        return notifyKey;
    }
}
