/*
 * Handles a notification-click intent. canHandle accepts it only when the target package passes
 * isPackageAllowed with type 0 and both the action and the message data equal decoded constants.
 * parseMessage delegates to parseMessage2, which turns the intent's MPushMessage extra into a
 * MessageV3 for the target package and app id. onPreHandle and onHandled report that same
 * MessageV3 as shown and as received. showNotification forwards the click to the
 * NotificationCallback and then to the next handler as an MzPushMessage.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.MPushMessage;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

public class NotificationClickHandler extends NotificationMessageHandler {

    public NotificationClickHandler(Context context, HandlerCallback nextHandler) {
        super(context, nextHandler);
    }

    @Override
    public int requestFlag() {
        return 2;
    }

    @Override
    protected void showNotification(MessageV3 message, NotificationCallback callback) {
        // Without a callback nothing happens at all: neither the callback nor the next handler
        // learns of the click.
        if (callback != null) {
            callback.onNotificationClick(message);
            getNextHandler().onNotificationClicked(getContext(), MzPushMessage.fromMessageV3(message));
        }
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // Intents for a package that isPackageAllowed rejects with type 0 are refused before the
        // action is even read.
        if (!isPackageAllowed(0, getTargetPackageName(intent))) {
            return false;
        }
        String action = intent.getAction();
        // Both checks must pass: the action and the message data each have to match their own
        // decoded constant.
        if (StringDecoder.decodeString("").intern().equals(action)) {
            String message = getMessageData(intent);
            if (StringDecoder.decodeString("").intern().equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPreHandle(Object message) {
        // The cast relies on parseMessage returning the MessageV3 built by parseMessage2.
        reportMessageShown((MessageV3) message);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseMessage2(intent);
    }

    @Override
    protected void onHandled(Object message) {
        reportMessageReceived((MessageV3) message);
    }

    @Override
    protected void reportMessageShown(MessageV3 messageV3) {
        StatisticsReporter.reportShown(getContext(), messageV3.getUploadDataPackageName(),
                messageV3.getDeviceId(), messageV3.getTaskId(),
                messageV3.getSeqId(), messageV3.getPushTimestamp(), messageV3.getDelayedReportMillis());
    }

    @Override
    protected void reportMessageReceived(MessageV3 messageV3) {
        StatisticsReporter.reportReceived(getContext(), messageV3.getUploadDataPackageName(),
                messageV3.getDeviceId(), messageV3.getTaskId(),
                messageV3.getSeqId(), messageV3.getPushTimestamp(), messageV3.getDelayedReportMillis());
    }

    @Override
    protected MessageV3 parseMessage2(Intent intent) {
        // The MPushMessage extra supplies both the task id and the message body. The cast and the
        // getTaskId call assume the extra is present and of that type.
        MPushMessage mPushMessage = (MPushMessage) intent.getSerializableExtra(StringDecoder.decodeString("").intern());
        MessageV3 messageV3 = MessageV3.parse(getTargetPackageName(intent),
                getAppId(intent), mPushMessage.getTaskId(), mPushMessage);
        return messageV3;
    }
}
