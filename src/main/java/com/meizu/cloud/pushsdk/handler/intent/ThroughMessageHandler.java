/*
 * Handles pass-through push messages. canHandle selects intents by action, message data and sender
 * package, and buildMessage copies the intent's extras into a MessageV3. handleThroughMessage
 * delivers the message text to the next handler twice, once plain and once with a JSON parameter
 * string. onPreHandle reports the message to StatisticsReporter and prefers a package name parsed
 * from the message body. For one decoded action, buildMessage instead hands the raw intent to
 * onMessageIntent and returns null, and both handleThroughMessage and reportThroughMessage skip a
 * null message.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.model.MessageParams;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

public class ThroughMessageHandler extends BaseIntentHandler {

    public ThroughMessageHandler(Context context, HandlerCallback nextHandler) {
        super(context, nextHandler);
    }

    @Override
    public int requestFlag() {
        return 8;
    }

    protected void handleThroughMessage(MessageV3 message, NotificationCallback callback) {
        // Delivery needs a next handler, a message and non-empty through-message text, so a null
        // from buildMessage stops here.
        if (getNextHandler() != null && message != null && !TextUtils.isEmpty(message.getThroughMessage())) {
            getNextHandler().onMessage(getContext(), message.getThroughMessage());
            // The MessageParams fields are reused to carry other data: title holds the task id,
            // content the sequence id, link the push timestamp and extra the device id. The result
            // is serialized to JSON for onMessageWithParams.
            String from = MessageParams.builder()
                    .setTitle(message.getTaskId())
                    .setContent(message.getSeqId())
                    .setLink(message.getPushTimestamp())
                    .setExtra(message.getDeviceId())
                    .build().toJson();
            getNextHandler().onMessageWithParams(getContext(), message.getThroughMessage(), from);
        }
    }

    @Override
    protected void displayNotification(Object message, NotificationCallback callback) {
        handleThroughMessage((MessageV3) message, callback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // Packages that isPackageAllowed rejects with type 1 are refused before any action check.
        if (!isPackageAllowed(1, getTargetPackageName(intent))) {
            return false;
        }
        String action = intent.getAction();
        // Under the first action, the intent is accepted if the message data matches a constant.
        // It is also accepted if the message data is empty and a named extra holds a package name
        // for which isSamePackage returns false.
        if (StringDecoder.decodeString("").intern().equals(action)) {
            String msgData = getMessageData(intent);
            if (StringDecoder.decodeString("").intern().equals(msgData)) {
                return true;
            }
            if (TextUtils.isEmpty(getMessageData(intent))) {
                String intentPackageName = intent.getStringExtra(StringDecoder.decodeString("").intern());
                if (!TextUtils.isEmpty(intentPackageName) && !isSamePackage(intentPackageName)) {
                    return true;
                }
            }
        }
        // Any other intent is accepted only when its action equals a further decoded constant, and
        // the package gate above still applies to it.
        String secondCheckMethodName = intent.getAction();
        return StringDecoder.decodeString("").intern().equals(secondCheckMethodName);
    }

    @Override
    protected void onPreHandle(Object message) {
        reportThroughMessage((MessageV3) message);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return buildMessage(intent);
    }

    protected void reportThroughMessage(MessageV3 messageV3) {
        if (messageV3 != null) {
            // No report is sent unless both the device id and the task id are non-empty.
            if (TextUtils.isEmpty(messageV3.getDeviceId()) || TextUtils.isEmpty(messageV3.getTaskId())) {
                return;
            }
            // A package name parsed from the through-message text takes precedence. When none is
            // found, the message's upload-data package name is reported instead.
            String targetPackageName = parseNestedString(messageV3.getThroughMessage());
            if (!TextUtils.isEmpty(targetPackageName)) {
                StatisticsReporter.reportThroughMessage(getContext(), targetPackageName, messageV3.getDeviceId(),
                        messageV3.getTaskId(),
                        messageV3.getSeqId(), messageV3.getPushTimestamp());
            } else {
                StatisticsReporter.reportThroughMessage(getContext(), messageV3.getUploadDataPackageName(),
                        messageV3.getDeviceId(),
                        messageV3.getTaskId(),
                        messageV3.getSeqId(), messageV3.getPushTimestamp());
            }
        }
    }

    protected MessageV3 buildMessage(Intent intent) {
        MessageV3 messageV3 = new MessageV3();
        String action = intent.getAction();
        if (StringDecoder.decodeString("").intern().equals(action)) {
            // This action is passed on to the callback as-is; no message is built for it.
            getNextHandler().onMessageIntent(getContext(), intent);
            return null;
        }
        // Each field comes from its own intent accessor: the text from a named extra, the task id
        // from getStringExtra, the device id from getAppId, the sequence id from
        // getStringExtraAlt, the timestamp from getRequestId and the package from
        // getTargetPackageName.
        messageV3.setThroughMessage(intent.getStringExtra(StringDecoder.decodeString("").intern()));
        messageV3.setTaskId(getStringExtra(intent));
        messageV3.setDeviceId(getAppId(intent));
        messageV3.setSeqId(getStringExtraAlt(intent));
        messageV3.setPushTimestamp(getRequestId(intent));
        messageV3.setUploadDataPackageName(getTargetPackageName(intent));
        return messageV3;
    }
}
