/*
 * Cancels this app's notifications and broadcasts delivery results. Each clear method first asks
 * manager for a NotificationManager. It gets one only when the target package is empty or is this
 * app. For any other package it gets null and does nothing. Clearing by tag walks the active
 * notifications.
 */
package com.meizu.cloud.pushsdk.notification.resources;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

/**
 * Local notification housekeeping: this app can only touch the notifications it posted itself, so a
 * package's notifications are this app's when the package is this app (or none is named).
 */
public class NotificationHelper {

    /**
     * Returns null for a foreign package, so callers skip silently. A null or empty name counts as
     * this app.
     */
    private static NotificationManager manager(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
            return null;
        }
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null package skips the own-app check, so every notification this app posted is cancelled.
     */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = manager(context, null);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Same cancelAll as clearAllNotifications, but only when packageName is empty or this app's
     * own.
     */
    public static void clearPackageNotifications(Context context, String packageName) {
        NotificationManager manager = manager(context, packageName);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void clearNotificationById(Context context, String packageName, int notifyId) {
        NotificationManager manager = manager(context, packageName);
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }

    public static void clearNotificationsByTag(Context context, String packageName, String tag) {
        NotificationManager manager = manager(context, packageName);
        // getActiveNotifications exists only from API 23 (M). Below that, and for an empty tag,
        // nothing is cancelled.
        if (manager == null || TextUtils.isEmpty(tag) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (tag.equals(notification.getTag())) {
                // Cancelling by both tag and id removes exactly the matched entry, so each
                // notification with this tag is removed even when their ids differ.
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }

    // delivers a delivery-result code to the package as a broadcast
    public static void sendResult(Context context, String packageName, int status) {
        Intent intent = new Intent();
        // The status goes as an int extra. sendMessageFromBroadcast then sets the action and
        // limits delivery to packageName.
        intent.putExtra(StringDecoder.decodeString("").intern(), status);
        MzSystemUtils.sendMessageFromBroadcast(context, intent, StringDecoder.decodeString("").intern(), packageName);
    }
}
