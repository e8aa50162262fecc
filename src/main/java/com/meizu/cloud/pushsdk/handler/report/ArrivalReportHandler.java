/*
 * Handles a push-arrival intent. canHandle accepts it only when both the intent action and the
 * message data from getMessageData equal decoded constants. parseMessage takes a MessageV3
 * parcelable out of the intent, and onPreHandle and displayNotification cast that same object
 * back. onPreHandle sends the arrival statistic, while displayNotification goes through
 * handleArrival. handleArrival tells the next handler, if there is one, about an MzPushMessage
 * built from the message, then calls onHandled and reportAdvertisement with the stored context.
 */
package com.meizu.cloud.pushsdk.handler.report;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

public class ArrivalReportHandler extends BaseIntentHandler {

    private Context context;

    public ArrivalReportHandler(Context context,
            HandlerCallback action) {
        super(context,action);
        this.context = context;

    }

    @Override
    public int requestFlag() {
        // A single-bit value (2^7); the cancel and result handlers in this package return other
        // single bits.
        return 128;
    }

    protected void handleArrival(MessageV3 message, NotificationCallback callback) {
        // getParcelableExtra gives null when the extra is absent, so a missing message ends here
        // before the next handler, onHandled or the advertisement report run.
        if(message == null)
            return;
        if(getNextHandler() != null){
            getNextHandler().onNotificationArrived(getContext(), MzPushMessage.fromMessageV3(message));
        }

        onHandled(message);

        reportAdvertisement(context, message);

    }

    @Override
    protected void displayNotification(Object message, NotificationCallback callback) {
        handleArrival((MessageV3) message, callback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        String action = intent.getAction();
        // equals is called on the constant, so a null action or null message data gives false
        // instead of throwing.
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
        reportArrival((MessageV3) message);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseMessage3(intent);
    }

    protected void reportArrival(MessageV3 message) {
        // Unlike handleArrival, this reads from the message without a null check, so the message
        // must be non-null here.
        StatisticsReporter.trackNotificationArrived(getContext(), message.getUploadDataPackageName(),
                message.getDeviceId(), message.getTaskId(), message.getSeqId(),
                message.getPushTimestamp());
    }

    protected MessageV3 parseMessage3(Intent intent) {
        return (MessageV3) intent.getParcelableExtra(StringDecoder.decodeString("").intern());
    }

}
