/*
 * Pairs the package whose notification is to be cancelled with a PushPayload built from the stat
 * text, package name and app id; the notification id is read from that payload's params on each
 * call.
 */
package com.meizu.cloud.pushsdk.handler.intent.model;

import com.meizu.cloud.pushsdk.handler.model.PushPayload;

/**
 * A notification-cancel command: the control message and the package it is for.
 */
public class NotificationCancelInfo {
    private final String targetPackage;
    private final PushPayload message;

    public NotificationCancelInfo(String uploadDataPackageName, String targetPackage, String appId, String pushStat, String packageName) {
        this.targetPackage = targetPackage;
        this.message = new PushPayload(pushStat, packageName, appId);
    }

    public String getPackageName() {
        return targetPackage;
    }

    public PushPayload getMessage() {
        return message;
    }

    public int getNotificationId() {
        return message.getParams().getNotifyId();
    }
}
