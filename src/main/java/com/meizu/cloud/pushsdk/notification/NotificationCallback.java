package com.meizu.cloud.pushsdk.notification;

import com.meizu.cloud.pushsdk.handler.MessageV3;

/**
 * Shows a message as a notification, and opens its target when it is clicked.
 */
public interface NotificationCallback {
    void show(MessageV3 message);

    void onNotificationClick(MessageV3 message);
}
