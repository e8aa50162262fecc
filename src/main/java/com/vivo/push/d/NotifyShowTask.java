/*
 * Runs the display step for one notification after NotifyMessageHandler has checked it. It first
 * gives the converted notification to the app's callback; if the app takes it, the task reports
 * 2120 and stops. Otherwise, a positive notification state from the handler is used as the report
 * code itself and ends the task. If neither applies, it picks a big picture URL, drops that
 * picture on a mobile connection unless the item allows big pictures there, and starts a
 * NotifyImageLoader whose outcome goes to a NotifyResultReporter.
 */
package com.vivo.push.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.model.InsideNotificationItem;

import android.content.Context;

import com.vivo.push.PushMessage;
import com.vivo.push.TaskExecutor;
import com.vivo.push.click.BaseNotifyHandler;
import com.vivo.push.command.ClientIdCommand;
import com.vivo.push.command.MapCommand;
import com.vivo.push.command.NotificationCommand;
import com.vivo.push.command.UnvarnishedMessageCommand;
import com.vivo.push.util.NotifyMessageConverter;
import com.vivo.push.util.PackageUtil;
import com.vivo.push.util.PushLogger;
import com.vivo.push.util.StatisticsUtil;

import java.util.HashMap;

/** Offers a notification to the app; unless the app takes it or notifications are off, loads its images and shows it. */
final class NotifyShowTask implements Runnable {
    final NotifyMessageHandler handler;
    final InsideNotificationItem item;
    final NotificationCommand command;

    NotifyShowTask(NotifyMessageHandler task, InsideNotificationItem item, NotificationCommand command) {
        this.handler = task;
        this.item = item;
        this.command = command;
    }

    public final void run() {
        // The callback runs before any other check, so the app sees the message even when
        // notifications are blocked; a true return means the app shows the notification itself.
        boolean arrived = this.handler.getCallback().onNotificationMessageArrived(this.handler.getContext(), NotifyMessageConverter.convert(this.item));
        final String infoKey = StringDecoder.decodeString("").intern();
        final String idKey = StringDecoder.decodeString("").intern();
        final String logPrefix = StringDecoder.decodeString("").intern();
        String logTag = StringDecoder.decodeString("").intern();
        if(arrived) {
            String suffix = StringDecoder.decodeString("").intern();
            PushLogger.debug(logTag, logPrefix + this.handler.getContext().getPackageName() + suffix);
            PushLogger.logClientInfo(this.handler.getContext(), StringDecoder.decodeString("").intern());
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(this.command.getMessageId()));

            Context context = this.handler.getContext();
            String packageName = this.handler.getContext().getPackageName();
            String info = PackageUtil.getPackageValue(context, packageName);
            if(!TextUtils.isEmpty(info)) {
                params.put(infoKey, info);
            }

            StatisticsUtil.report(2120L, params);
            return;
        }

        // A result of 0 or less lets the task go on; any positive value is logged and also used as
        // the statistics code.
        int notificationState = this.handler.checkNotificationState();
        if(notificationState > 0) {
            String infix = StringDecoder.decodeString("").intern();
            PushLogger.debug(logTag, logPrefix + this.handler.getContext().getPackageName() + infix + notificationState);
            PushLogger.logClientInfo(this.handler.getContext(), StringDecoder.decodeString("").intern() + notificationState);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(this.command.getMessageId()));

            String packageName = this.handler.getContext().getPackageName();
            String info = PackageUtil.getPackageValue(this.handler.getContext(), packageName);
            if(!TextUtils.isEmpty(info)) {
                params.put(infoKey, info);
            }

            StatisticsUtil.report(notificationState, params);
            return;
        }

        long id = this.command.getMessageId();
        // The app's isAllowNet answer is passed to the loader unchanged.
        boolean allowNet = this.handler.getCallback().isAllowNet(this.handler.getContext());
        // The reporter reads the message id and the context through this task.
        com.vivo.push.util.NotifyImageLoader loader = new com.vivo.push.util.NotifyImageLoader(this.handler.getContext(), this.item,
                id, allowNet, new NotifyResultReporter(this));
        boolean showBigPicOnMobileNet = item.isShowBigPicOnMobileNet();
        String picUrl = item.getPurePicUrl();
        // The pure picture is preferred; the cover URL is used only when the pure picture URL is
        // null or empty.
        if(TextUtils.isEmpty(picUrl)) {
            picUrl = item.getCoverUrl();
        }

        if(!TextUtils.isEmpty(picUrl)) {
            String label = StringDecoder.decodeString("").intern();
            PushLogger.debug(logTag, label + String.valueOf(showBigPicOnMobileNet));
            // When the item allows big pictures on mobile networks, the network type is not
            // checked at all.
            if(!showBigPicOnMobileNet) {
                PushLogger.logClientInfo(this.handler.getContext(), StringDecoder.decodeString("").intern());
                NetworkInfo networkInfo = com.vivo.push.util.NetworkUtil.getActiveNetworkInfo(this.handler.getContext());
                // The type is 0 for no connected network, 1 for mobile, 2 for Wi-Fi and 3 for any
                // other type. For example, a connected Wi-Fi network gives 2 and keeps the
                // picture, and no network gives 0 and also keeps it.
                int networkType = 0;
                int mobileType = 1;
                if((networkInfo == null ? false : networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    int type = networkInfo.getType();
                    if(type == ConnectivityManager.TYPE_WIFI) {
                        networkType = 2;
                    } else if(type == ConnectivityManager.TYPE_MOBILE) {
                        networkType = mobileType;
                    } else {
                        networkType = 3;
                    }
                }

                // Drop big pictures on a mobile connection
                if(networkType == mobileType) {
                    picUrl = null;
                    // Both URLs are also cleared on the shared item itself, not only in the local
                    // picUrl.
                    item.clearCoverUrl();
                    item.clearPurePicUrl();
                }
            } else {
                PushLogger.logClientInfo(this.handler.getContext(), StringDecoder.decodeString("").intern());
            }
        }

        // The loader always gets two entries, the icon URL and the picture URL, and either may be
        // null.
        loader.execute(new String[]{item.getIconUrl(), picUrl});
    }
}
