/*
 * Turns a MessageV3 into a posted Android notification and handles the click on it. show picks the
 * id and tag. build sets title, content, icons, alert defaults and priority on a channel chosen by
 * priority, then calls applyStyle, the hook that subclasses override to add their look;
 * applyVendorLayout is a shared helper those overrides can try first. clickIntent points the
 * notification at NotificationService with the message attached. onNotificationClick later finds
 * the package and intent to open, and starts it with the message's params as extras.
 */
package com.meizu.cloud.pushsdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.NotificationService;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSettingEx;
import com.meizu.cloud.pushsdk.notification.model.NotificationModel;
import com.meizu.cloud.pushsdk.notification.resources.ResourceLookup;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

import cn.obmevia.flutter.openim.consumer.R;

import java.util.Map;

/**
 * Builds and posts the notification of a message: title, content, icon, alerts, priority, the push channel,
 * and a click intent back to NotificationService for NotificationClickHandler. Subclasses add the style.
 */
public abstract class StyledNotification implements NotificationCallback {
    /**
     * Base id of the push channels; high-priority messages use this id followed by _high, so up to
     * two channels exist.
     */
    public static final String CHANNEL_ID = "mz_push_messages";

    protected final Context context;
    protected final PushNotificationBuilder pushNotificationBuilder;

    protected StyledNotification(Context context, PushNotificationBuilder pushNotificationBuilder) {
        // Keeping the application context means an Activity passed in is not held by this object.
        this.context = context.getApplicationContext();
        this.pushNotificationBuilder = pushNotificationBuilder;
    }

    // the look of the expanded notification
    protected void applyStyle(Notification.Builder builder, MessageV3 message) {
    }

    @Override
    public void show(MessageV3 message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification service the message is dropped without any notification.
        if (manager == null) {
            return;
        }
        NotificationModel model = NotificationModel.from(message);
        // A non-zero notify id from the message is reused, so a later message with the same id and
        // tag replaces the old notification. Otherwise the low 31 bits of the current time give a
        // non-negative id: a time whose low bits are 0x80000005 gives 5.
        int id = model != null && model.getNotifyId() != 0 ? model.getNotifyId() : (int) (System.currentTimeMillis() & 0x7fffffff);
        String tag = model != null ? model.getNotifyKey() : null;
        // The same id is also the request code of the click PendingIntent, which keeps each
        // notification's intent separate.
        manager.notify(tag, id, build(manager, message, id));
    }

    protected Notification build(NotificationManager manager, MessageV3 message, int id) {
        AdvanceSetting setting = message.getAdvanceSetting();
        AdvanceSettingEx settingEx = message.getAdvanceSettingEx();
        // High priority comes from either setting, head-up in AdvanceSetting or priority display 1
        // in AdvanceSettingEx; a missing setting counts as not high.
        boolean high = (setting != null && setting.isHeadUpNotification()) || (settingEx != null && settingEx.getPriorityDisplay() == 1);
        Notification.Builder builder;
        // From Android 8 (O) a channel is required; creating a channel that already exists keeps
        // the importance it was first given, so this runs on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = high ? CHANNEL_ID + "_high" : CHANNEL_ID;
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.meizu_push_channel_name),
                    high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            // Before O there are no channels, and the priority set below decides how prominent the
            // notification is.
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcon())
                .setContentIntent(clickIntent(message, id));
        // 0 means no large icon was set; the resource is decoded to a bitmap again on each build.
        if (pushNotificationBuilder != null && pushNotificationBuilder.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushNotificationBuilder.getLargeIcon()));
        }
        // With no AdvanceSetting, sound, lights and vibration are all on. Otherwise each enabled
        // flag adds one default: sound and vibrate only give DEFAULT_SOUND | DEFAULT_VIBRATE.
        int defaults = Notification.DEFAULT_ALL;
        if (setting != null) {
            defaults = (setting.getNotifyType().isSound() ? Notification.DEFAULT_SOUND : 0)
                    | (setting.getNotifyType().isLights() ? Notification.DEFAULT_LIGHTS : 0)
                    | (setting.getNotifyType().isVibrate() ? Notification.DEFAULT_VIBRATE : 0);
        }
        builder.setDefaults(defaults);
        builder.setPriority(high ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT);
        // Called last, so a subclass style sees everything set above and can override it.
        applyStyle(builder, message);
        return builder.build();
    }

    // the app's status-bar icon, else the one found by name, else the app icon
    private int smallIcon() {
        // 0 means no resource at each step; the system chat icon is used only when all three steps
        // give 0.
        int icon = pushNotificationBuilder != null ? pushNotificationBuilder.getStatusBarIcon() : 0;
        if (icon == 0) {
            icon = ResourceLookup.getNotifyIconId(context);
        }
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }

    private PendingIntent clickIntent(MessageV3 message, int id) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(StringDecoder.decodeString("").intern());
        intent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        intent.putExtra(StringDecoder.decodeString("").intern(), message.getUploadDataPackageName());
        intent.putExtra(StringDecoder.decodeString("").intern(), message.getDeviceId());
        intent.putExtra(StringDecoder.decodeString("").intern(), MPushMessage.from(message));
        // FLAG_UPDATE_CURRENT makes a repeat post with the same id carry the new extras;
        // FLAG_IMMUTABLE is added only when MinSdkChecker.isSupportSetDrawableSmallIcon returns
        // true.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (MinSdkChecker.isSupportSetDrawableSmallIcon() ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The intent goes to NotificationService, not to an activity, so the service decides what
        // a click opens.
        return PendingIntent.getService(context, id, intent, flags);
    }

    // the vendor look: a layout and a text view found by name; false when the app has none
    protected boolean applyVendorLayout(Notification.Builder builder, MessageV3 message) {
        int layout = ResourceLookup.getLayoutId(context);
        // Needs a layout found in the app's resources and Android 7 (N), where
        // setCustomContentView exists; otherwise false tells the caller to use its fallback style.
        if (layout == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        int text = ResourceLookup.getIdId(context);
        // Without the text view id, the layout is shown with its own text unchanged.
        if (text != 0) {
            views.setTextViewText(text, message.getContent());
        }
        builder.setCustomContentView(views);
        return true;
    }

    @Override
    public void onNotificationClick(MessageV3 message) {
        // The package to open is the one the app set for clicks, else the message's upload-data
        // package, else this app; empty strings count as absent.
        String packageName = pushNotificationBuilder != null && !TextUtils.isEmpty(pushNotificationBuilder.getClickPackageName())
                ? pushNotificationBuilder.getClickPackageName()
                : !TextUtils.isEmpty(message.getUploadDataPackageName()) ? message.getUploadDataPackageName() : context.getPackageName();
        Intent intent;
        // A web click needs a URL and an activity click needs a class name; if either is missing,
        // the package's launch intent is used.
        if (message.getClickType() == MessageV3.CLICK_WEB && !TextUtils.isEmpty(message.getWebUrl())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getWebUrl()));
        } else if (message.getClickType() == MessageV3.CLICK_ACTIVITY && !TextUtils.isEmpty(message.getActivity())) {
            intent = new Intent().setClassName(packageName, message.getActivity());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; then the click is only logged.
        if (intent == null) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), packageName);
            return;
        }
        // Each param becomes a string extra on whichever intent was chosen.
        for (Map.Entry<String, String> extra : message.getParams().entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        // Needed because the activity is started from an application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A failed start, such as a class that does not exist, is logged instead of thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), String.valueOf(e.getMessage()));
        }
    }
}
