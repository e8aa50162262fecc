/*
 * Builds and posts a system notification for a message item, using the message id cast to an int
 * as the notification id. Posted ids are recorded in SHOWN so cancelNotify can take them all back.
 * On Android O and later, the channel is named through StringDecoder, labelled with the app's name
 * and created on first use. A tap sends a broadcast to the app's PushMessageReceiver, carrying the
 * item written by NotificationItemCommand.
 */
package com.vivo.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.command.NotificationItemCommand;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.sdk.PushMessageReceiver;

import java.util.HashSet;
import java.util.Set;

/** Posts the SDK's notifications (id = message id) on its channel, and takes them back. */
public final class NotifyAdapterUtil {
    /**
     * Holds the ids posted by notify and not yet removed, guarded by synchronizing on the set
     * itself; it lives only in memory, so ids from an earlier process are not in it.
     */
    private static final Set<Integer> SHOWN = new HashSet<>();

    private NotifyAdapterUtil() {
    }

    /**
     * May return null; every caller checks for that before using it.
     */
    private static NotificationManager manager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    /** Shows the item with its icon and big picture (either may be null); a click comes back to the app's receiver. */
    public static boolean notify(Context context, InsideNotificationItem item, long msgId, Bitmap icon, Bitmap picture) {
        NotificationManager manager = manager(context);
        if (manager == null) {
            return false;
        }
        String channelId = StringDecoder.decodeString("").intern();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when missing, so later calls reuse the existing one.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent click = new Intent(context, PushMessageReceiver.class);
        // Setting the package keeps the click broadcast inside the app.
        click.setPackage(context.getPackageName());
        new NotificationItemCommand(context.getPackageName(), msgId, item).writeCommandExtras(click);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(item.getTitle())
                .setContentText(item.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, (int) msgId, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        // Posting and recording share one lock, so cancelNotify cannot run between them and miss
        // the new id.
        synchronized (SHOWN) {
            manager.notify((int) msgId, builder.build());
            SHOWN.add((int) msgId);
        }
        return true;
    }

    /** Takes back the notification of a message; false when it is not showing. */
    public static boolean repealNotifyById(Context context, long msgId) {
        NotificationManager manager = manager(context);
        if (manager == null) {
            return false;
        }
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            // Only the id is compared; tags are not.
            if (shown.getId() == (int) msgId) {
                manager.cancel((int) msgId);
                synchronized (SHOWN) {
                    SHOWN.remove((int) msgId);
                }
                return true;
            }
        }
        return false;
    }

    /** Takes back every notification the SDK has shown. */
    public static void cancelNotify(Context context) {
        NotificationManager manager = manager(context);
        if (manager == null) {
            return;
        }
        synchronized (SHOWN) {
            // Cancels every recorded id, including ones the user has already dismissed.
            for (Integer id : SHOWN) {
                manager.cancel(id);
            }
            SHOWN.clear();
        }
    }
}
