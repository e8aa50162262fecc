/*
 * Handles intents whose action and inner message type match decoded strings, and shows the parsed
 * message through the supplied notification callback. It follows the same pattern as
 * ReceiveMessageHandler: the message comes from a MessageV3 parcelable extra, the pre-handle hook
 * logs, the post-handle hook reports statistics, and the display state is 0. It differs in its
 * request flag, 8192, and in overriding showNotification.
 */
package com.meizu.cloud.pushsdk.handler.dispatch;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.intent.NotificationMessageHandler;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

public class ShowMessageHandler extends NotificationMessageHandler {
    public ShowMessageHandler(Context context, HandlerCallback next) {
        super(context, next);
    }

    @Override
    protected void showNotification(MessageV3 message, NotificationCallback notificationCallback) {
        // With a null callback nothing is shown and dispatchMessage is skipped as well; otherwise
        // the message is shown first and then dispatched.
        if(notificationCallback != null) {
            notificationCallback.show(message);
            this.dispatchMessage(message);
        }

    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // The intent action is checked first and the message type second; only when both match is
        // true returned.
        String intentAction = intent.getAction();
        if(StringDecoder.decodeString("").intern().equals(intentAction)) {
            String messageAction = this.getMessageData(intent);
            if(StringDecoder.decodeString("").intern().equals(messageAction)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onPreHandle(Object message) {
        this.reportMessageShown((MessageV3)message);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return this.parseMessageV3(intent);
    }

    @Override
    public int requestFlag() {
        // A fixed flag that tells this handler apart from the other handlers in the chain.
        return 8192;
    }

    @Override
    protected void onHandled(Object message) {
        this.reportMessageReceived((MessageV3)message);
    }

    @Override
    protected int getActionType(Object message) {
        return this.resolveDisplayState((MessageV3)message);
    }

    @Override
    protected void reportMessageShown(MessageV3 message) {
        DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    }

    @Override
    protected void reportMessageReceived(MessageV3 message) {
        // Sends the message's package name, device id, task id, sequence id, push timestamp and
        // delayed-report millis; a null message here throws.
        StatisticsReporter.report(this.getContext(), message.getUploadDataPackageName(), message.getDeviceId(), message.getTaskId(), message.getSeqId(), message.getPushTimestamp(), message.getDelayedReportMillis());
    }

    @Override
    protected int resolveDisplayState(MessageV3 message) {
        return 0;
    }

    protected MessageV3 parseMessageV3(Intent intent) {
        // Null when the intent carries no such extra; an extra of another Parcelable type makes
        // the cast throw.
        return (MessageV3)intent.getParcelableExtra(StringDecoder.decodeString("").intern());
    }
}
