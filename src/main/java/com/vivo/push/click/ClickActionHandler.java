/*
 * Handles a click on a pushed notification by turning the command's item into a notification
 * message. Only when the command's content names this app's own package does it cancel the app's
 * notifications, send a 1030 map command describing the click, and act on the message's skip type.
 * Type 1 launches or resumes the app on a new thread, type 2 opens a prefixed URI, type 3 only
 * reports, and type 4 starts an activity from a parsed intent URI limited to this app. Reporting
 * goes through reportMessage, which queues a NotificationCallbackTask on the task executor.
 */
package com.vivo.push.click;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.TaskExecutor;
import com.vivo.push.command.MapCommand;
import com.vivo.push.command.NotificationItemCommand;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.util.NotifyAdapterUtil;
import com.vivo.push.util.NotifyMessageConverter;
import com.vivo.push.util.PackageUtil;
import com.vivo.push.util.PushLogger;

import java.util.HashMap;
import java.util.Map;

final class ClickActionHandler extends BaseNotifyHandler
{
    ClickActionHandler(PushMessage pushMessage) {
        super(pushMessage);
    }
    
    @Override
    protected final void handleCommand(final PushMessage pushMessage) {
        // A message that is not a NotificationItemCommand throws ClassCastException here.
        final NotificationItemCommand notificationItemCommand = (NotificationItemCommand)pushMessage;
        InsideNotificationItem item = notificationItemCommand.getItem();
        String tag = StringDecoder.decodeString("").intern();
        // Without an item there is nothing to convert, so the click is logged and dropped.
        if (item == null) {
            PushLogger.debug(tag, StringDecoder.decodeString("").intern());
            return;
        }
        final UPSNotificationMessage message = NotifyMessageConverter.convert(item);
        final String content = notificationItemCommand.getContent();
        // The content must equal this app's package name; a click for another package, or null
        // content, skips everything below and only logs the mismatch at the end.
        final boolean equals = context.getPackageName().equals(content);
        if (equals) {
            NotifyAdapterUtil.cancelNotify(context);
        }
        if (equals) {
            // The map command carries the message id, this package name, the package value when
            // one is found, and one fixed entry. It is sent before the skip action is tried, so it
            // goes out even if that action fails.
            final MapCommand mapCommand = new MapCommand(1030L);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            final String value = String.valueOf(notificationItemCommand.getMsgId());
            final String intern = StringDecoder.decodeString("").intern();
            params.put(intern, value);
            final String s2 = context.getPackageName();
            params.put(StringDecoder.decodeString("").intern(), s2);
            final String packageValue = PackageUtil.getPackageValue(context, context.getPackageName());
            if (!TextUtils.isEmpty(packageValue)) {
                params.put(StringDecoder.decodeString("").intern(), packageValue);
            }
            mapCommand.setParams(params);
            PushClientManager.getInstance().sendCommand(mapCommand);
            PushLogger.debug(tag, new StringBuilder(StringDecoder.decodeString("").intern()).append(message.getSkipType()).append(StringDecoder.decodeString("").intern()).toString());
            // An unknown skip type is logged as an error and nothing is reported.
            switch (message.getSkipType()) {
                default: {
                    PushLogger.error(tag, new StringBuilder(StringDecoder.decodeString("").intern()).append(message.getSkipType()).toString());
                    break;
                }
                case 4: {
                    // The skip content is an intent URI; it may only start an exported activity of this app
                    final String skipContent = message.getSkipContent();
                    try {
                        final Intent parseUri = Intent.parseUri(skipContent, 1);
                        final String package1 = parseUri.getPackage();
                        final boolean empty = TextUtils.isEmpty(package1);
                        final String intern4 = StringDecoder.decodeString("").intern();
                        // Example: an intent URI whose package is another app's is rejected here,
                        // while one with no package goes on to the component check.
                        if (!empty && !context.getPackageName().equals(package1)) {
                            PushLogger.error(tag, new StringBuilder(StringDecoder.decodeString("").intern()).append(context.getPackageName()).append(intern4).append(parseUri.getPackage()).toString());
                            break;
                        }
                        String packageName;
                        if (parseUri.getComponent() == null) {
                            packageName = null;
                        }
                        else {
                            packageName = parseUri.getComponent().getPackageName();
                        }
                        // The same rule applies to an explicit component: its package must be
                        // empty or this app's.
                        if (!TextUtils.isEmpty(packageName) && !context.getPackageName().equals(packageName)) {
                            PushLogger.error(tag, new StringBuilder(StringDecoder.decodeString("").intern()).append(context.getPackageName()).append(intern4).append(parseUri.getPackage()).toString());
                            break;
                        }
                        // Clearing the selector and setting this package stop the intent from
                        // resolving to another app, whatever the URI asked for.
                        parseUri.setSelector(null);
                        parseUri.setPackage(context.getPackageName());
                        parseUri.addFlags(335544320);
                        addExtras(parseUri, message.getParams());
                        final ActivityInfo resolveActivityInfo = parseUri.resolveActivityInfo(context.getPackageManager(), 65536);
                        // An activity that resolves but is not exported is refused and not
                        // reported; otherwise the intent is started and the click reported.
                        if (resolveActivityInfo == null || resolveActivityInfo.exported) {
                            context.startActivity(parseUri);
                            this.reportMessage(message);
                            break;
                        }
                        PushLogger.error(tag, new StringBuilder(StringDecoder.decodeString("").intern()).append(resolveActivityInfo.toString()).toString());
                        break;
                    }
                    catch (Exception ex) {
                        // This catch has no break, so a parse or start failure falls into case 3
                        // and the message is still reported once.
                        final String value2 = String.valueOf(skipContent);
                        PushLogger.error(tag, StringDecoder.decodeString("").intern().concat(value2), ex);
                    }
                }
                case 3: {
                    this.reportMessage(message);
                    break;
                }
                case 2: {
                    // The skip content is opened as a URI when it has one of the accepted prefixes
                    final String skipContent2 = message.getSkipContent();
                    // Content without either accepted prefix is never opened, but the message is
                    // reported in every branch of this case, whether the start succeeds, throws or
                    // is skipped.
                    final int hasPrefix = (skipContent2.startsWith(StringDecoder.decodeString("").intern()) || skipContent2.startsWith(StringDecoder.decodeString("").intern())) ? 1 : 0;
                    if (hasPrefix != 0) {
                        final Uri parse = Uri.parse(skipContent2);
                        final Intent data = new Intent(StringDecoder.decodeString("").intern(), parse);
                        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        addExtras(data, message.getParams());
                        try {
                            context.startActivity(data);
                            this.reportMessage(message);
                            break;
                        }
                        catch (Exception ex2) {
                            final String value3 = String.valueOf(parse);
                            PushLogger.error(tag, StringDecoder.decodeString("").intern().concat(value3));
                            this.reportMessage(message);
                            break;
                        }
                    }
                    PushLogger.error(tag, StringDecoder.decodeString("").intern());
                    this.reportMessage(message);
                    break;
                }
                case 1: {
                    // Brings the app to the front on a background thread
                    final Context appContext = context;
                    final Map<String, String> params2 = message.getParams();
                    // The launch runs on its own thread, so the report below is queued without
                    // waiting for the launch to finish.
                    new Thread(new LaunchAppRunnable(this, appContext, params2)).start();
                    this.reportMessage(message);
                    break;
                }
            }
            return;
        }
        // Reached only when the content does not match this package; the message and the false
        // match result are logged.
        PushLogger.error(tag, new StringBuilder(StringDecoder.decodeString("").intern()).append(message).append(StringDecoder.decodeString("").intern()).append(equals).toString());
    }
    
    // Copies the map entries into the intent's extras
    static Intent addExtras(final Intent intent, final Map<String, String> map) {
        // A null map, null entry or null key is skipped, but null values are still put; an extra
        // already on the intent with the same key is overwritten.
        if (map != null && map.entrySet() != null) {
            for (final Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }
        return intent;
    }
    
    /**
     * Reporting is handed to the task executor as a NotificationCallbackTask rather than run
     * inline.
     */
    private void reportMessage(final UPSNotificationMessage upsNotificationMessage) {
        TaskExecutor.execute(new NotificationCallbackTask(this, upsNotificationMessage));
    }
}
