/*
 * Handles a notification-cancel intent. canHandle reads a JSON payload extra and takes the message
 * type from its stat info. It accepts the intent only when the action and that type, as a string,
 * both match decoded constants. parseCancel builds a NotificationCancelInfo from four string
 * extras plus the target package. onPreHandle reports the cancellation through StatisticsReporter,
 * and displayNotification cancels the notification id in the system NotificationManager and also
 * in the dispatcher's NotificationDisplayer when one exists.
 */
package com.meizu.cloud.pushsdk.handler.report;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.PushIntentDispatcher;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.handler.intent.model.NotificationCancelInfo;
import com.meizu.cloud.pushsdk.handler.model.PushPayload;
import com.meizu.cloud.pushsdk.handler.notify.NotificationDisplayer;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

public class NotificationCancelHandler extends BaseIntentHandler {

    public NotificationCancelHandler(Context context,
            HandlerCallback action) {
        super(context, action);
    }

    @Override
    public int requestFlag() {
        // A single-bit value (2^18), distinct from the bits returned by the arrival and result
        // handlers.
        return 262144;
    }

    protected void reportCancel(NotificationCancelInfo cancelInfo){
        // The device id, task id, seq id and push timestamp all come from the params of the info's
        // message, so getMessage() and getParams() must both be non-null when this runs.
        StatisticsReporter.trackNotificationCanceled(getContext(), cancelInfo.getPackageName(),
                cancelInfo.getMessage().getParams().getDeviceId(),
                cancelInfo.getMessage().getParams().getTaskId(),
                cancelInfo.getMessage().getParams().getSeqId(),
                cancelInfo.getMessage().getParams().getPushTimestamp());
    }

    protected void cancelNotification(NotificationCancelInfo cancelInfo, NotificationCallback callback) {

        NotificationManager notificationManager = (NotificationManager) getContext()
                .getSystemService(StringDecoder.decodeString("").intern());
        // If the system service lookup gives null, nothing is cancelled: the displayer's cancel
        // sits inside this branch too.
        if (notificationManager != null) {
            String msg = StringDecoder.decodeString("").intern() + cancelInfo.getNotificationId();
            DebugLogger.e(StringDecoder.decodeString("").intern(), msg);
            notificationManager.cancel(cancelInfo.getNotificationId());
            NotificationDisplayer notificationDisplayer = PushIntentDispatcher.getInstance(getContext()).getNotificationDisplayer();
            if (null != notificationDisplayer) {
                // The displayer is given the same id that was passed to NotificationManager.cancel
                // above.
                notificationDisplayer.cancel(cancelInfo.getNotificationId());
            }
        }
    }

    @Override
    protected void displayNotification(Object message, NotificationCallback callback) {
        cancelNotification((NotificationCancelInfo) message, callback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        String payload = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // Starting at 0 means a missing or empty payload, or one without stat info, is compared as
        // "0"; a payload whose stat info has message type 3 is compared as "3".
        int cancelId = 0;
        if (!TextUtils.isEmpty(payload)) {
            PushPayload pushPayload = PushPayload.fromJson(payload);
            if (null != pushPayload.getStatInfo()) {
                cancelId = pushPayload.getStatInfo().getMessageType();
            }
        }
        String action = intent.getAction();
        String message = String.valueOf(cancelId);
        // Both equals calls are made on constants, so a null action gives false rather than an
        // exception.
        return StringDecoder.decodeString("").intern().equals(action) &&
                StringDecoder.decodeString("").intern().equals(message);
    }

    @Override
    protected void onPreHandle(Object cancelInfo) {
        reportCancel((NotificationCancelInfo) cancelInfo);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseCancel(intent);
    }

    protected NotificationCancelInfo parseCancel(Intent intent) {
        String appId = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String packageName = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String pushStat = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String uploadDataPackageName = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // The target package comes from the base class helper, not from a plain extra like the
        // other four values.
        String targetPackage = getTargetPackageName(intent);
        // The upload-data package name goes in first and the packageName extra goes in last;
        // reportCancel later reads getPackageName from this object.
        return new NotificationCancelInfo(uploadDataPackageName, targetPackage, appId,
                pushStat, packageName);
    }

}
