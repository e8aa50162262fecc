/*
 * Handles an intent that carries the result of a push operation. canHandle accepts it when the
 * action and the message data both equal decoded constants. parseResult turns the intent's extras
 * into a MessageV3 wrapped in a MessageRecord, which also holds a status code, a retry count and a
 * string stored through setAlias. onPreHandle chooses a StatisticsReporter call from that status.
 * displayNotification passes the status and the upload-data package name to
 * NotificationHelper.sendResult. Both hooks cast back the record that parseResult built.
 */
package com.meizu.cloud.pushsdk.handler.report;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.handler.model.MessageRecord;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.notification.resources.NotificationHelper;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

public class ResultReportHandler extends BaseIntentHandler {

    public ResultReportHandler(Context context, HandlerCallback action) {
        super(context, action);
    }

    @Override
    public int requestFlag() {
        // A single-bit value (2^15), distinct from the arrival and cancel handlers' bits.
        return 32768;
    }

    // Reports the outcome according to the record's result code
    protected void reportResult(MessageRecord messageRecord) {
        // Only -2, -1, 0 and 1 are matched, and each branch passes the same six message fields to
        // a different StatisticsReporter method; any other status, such as 2, logs and reports
        // nothing.
        int status = messageRecord.getStatus();
        String tag = StringDecoder.decodeString("").intern();
        switch (status) {
            case -2:
                DebugLogger.e(tag, StringDecoder.decodeString("").intern());
                StatisticsReporter.trackResultError(getContext(),
                        messageRecord.getMessage().getUploadDataPackageName(),
                        messageRecord.getMessage().getDeviceId(),
                        messageRecord.getMessage().getTaskId(), messageRecord.getMessage().getSeqId(),
                        messageRecord.getMessage().getPushTimestamp(),
                        messageRecord.getMessage().getDelayedReportMillis());
                break;
            // -1 goes to trackReceiveError, not to the result-error call used for -2.
            case -1:
                DebugLogger.e(tag, StringDecoder.decodeString("").intern());
                StatisticsReporter.trackReceiveError(getContext(),
                        messageRecord.getMessage().getUploadDataPackageName(),
                        messageRecord.getMessage().getDeviceId(),
                        messageRecord.getMessage().getTaskId(), messageRecord.getMessage().getSeqId(),
                        messageRecord.getMessage().getPushTimestamp(),
                        messageRecord.getMessage().getDelayedReportMillis());
                break;
            // 0 is also what parseResult stores when the code extra is missing, so an intent
            // without that extra is reported as a success.
            case 0:
                DebugLogger.e(tag, StringDecoder.decodeString("").intern());
                StatisticsReporter.trackResultSucceed(getContext(),
                        messageRecord.getMessage().getUploadDataPackageName(),
                        messageRecord.getMessage().getDeviceId(),
                        messageRecord.getMessage().getTaskId(), messageRecord.getMessage().getSeqId(),
                        messageRecord.getMessage().getPushTimestamp(),
                        messageRecord.getMessage().getDelayedReportMillis());
                break;
            case 1:
                DebugLogger.e(tag, StringDecoder.decodeString("").intern());
                StatisticsReporter.trackResultFailed(getContext(),
                        messageRecord.getMessage().getUploadDataPackageName(),
                        messageRecord.getMessage().getDeviceId(),
                        messageRecord.getMessage().getTaskId(), messageRecord.getMessage().getSeqId(),
                        messageRecord.getMessage().getPushTimestamp(),
                        messageRecord.getMessage().getDelayedReportMillis());
        }
    }

    protected void handleResultNotification(MessageRecord messageRecord, NotificationCallback callback) {
        // The status is appended so the log shows the same value that is forwarded below.
        String msg = StringDecoder.decodeString("").intern() + messageRecord.getStatus();
        DebugLogger.e(StringDecoder.decodeString("").intern(), msg);
        // The raw status is forwarded unchanged, including values that reportResult's switch
        // ignores.
        NotificationHelper.sendResult(getContext(),
                messageRecord.getMessage().getUploadDataPackageName(),
                messageRecord.getStatus());
    }

    @Override
    protected void displayNotification(Object message, NotificationCallback callback) {
        handleResultNotification((MessageRecord) message, callback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        String action = intent.getAction();
        // equals is called on the constant, so a null action or null message data returns false.
        if (StringDecoder.decodeString("").intern().equals(action)) {
            String message = getMessageData(intent);
            if (StringDecoder.decodeString("").intern().equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPreHandle(Object messageRecord) {
        reportResult((MessageRecord) messageRecord);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseResult(intent);
    }

    protected MessageRecord parseResult(Intent intent) {
        // Any absent string extra comes back as null and is passed to MessageV3.parse as it is.
        String appId = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String messageId = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String messageSeq = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String packageTarget = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String messageContent = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String uploadDataPackageName = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // An absent click flag defaults to false, and an absent delay defaults to 0L, which then
        // feeds every statistics call in reportResult.
        boolean isClick = intent.getBooleanExtra(StringDecoder.decodeString("").intern(), false);
        long delayedReportMillis = intent.getLongExtra(StringDecoder.decodeString("").intern(), 0L);
        // This string is built only for the log line below; it joins message id, seq, target
        // package and app id with decoded separators between them.
        String transparentMessage = StringDecoder.decodeString("").intern() + messageId
                + StringDecoder.decodeString("").intern() + messageSeq
                + StringDecoder.decodeString("").intern() + packageTarget
                + StringDecoder.decodeString("").intern() + appId;

        DebugLogger.i(StringDecoder.decodeString("").intern(), transparentMessage);
        // The first argument is this app's own package name from the context, which is separate
        // from the target and upload-data packages read from the intent.
        MessageV3 messageV3 = MessageV3.parse(getContext().getPackageName(), packageTarget, uploadDataPackageName,
                appId, messageId, messageSeq, messageContent, isClick, delayedReportMillis);
        MessageRecord messageRecord = new MessageRecord(messageV3);
        String unRegisterStatus = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // Both int extras default to 0 when absent, so a missing code becomes status 0 and a
        // missing retry count becomes 0 retries.
        int code = intent.getIntExtra(StringDecoder.decodeString("").intern(), 0);
        int retryCount = intent.getIntExtra(StringDecoder.decodeString("").intern(), 0);
        messageRecord.setStatus(code);
        // The string read from the extra is stored through setAlias, not a setter named after its
        // contents.
        messageRecord.setAlias(unRegisterStatus);
        messageRecord.setRetryCount(retryCount);
        return messageRecord;
    }
}
