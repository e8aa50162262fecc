/*
 * Cancels a system notification by id when clear is true and a context exists, then drops that id
 * from PushConfig.notificationIds.
 */
package com.igexin.push.util;

import android.app.NotificationManager;
import android.content.Context;

import com.igexin.push.core.PushConfig;

/** Notifications the SDK showed: the app asks to clear one by its id. */
public final class NotifyHelper {
    private NotifyHelper() {
    }

    public static void process(int notificationId, boolean clear) {
        Context context = PushConfig.context;
        if (!clear || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
        // values().remove drops a single mapping whose value equals the id, not every such
        // mapping.
        PushConfig.notificationIds.values().remove(notificationId);
    }
}
