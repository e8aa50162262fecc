/*
 * Handles tag subscription responses. canHandle accepts intents whose action and message data
 * equal decoded constants, and parseSubTagsStatus turns the string or serializable extra into a
 * SubTagsStatus. displayNotification forwards that status to the next handler's onSubTagsStatus.
 * Unlike the alias and switch handlers, parsing here stores nothing.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.platform.message.MessageParser;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;

public class SubTagsStatusHandler extends BaseIntentHandler {
    public SubTagsStatusHandler(Context context, HandlerCallback handler) {
        super(context, handler);
    }

    @Override
    public int requestFlag() {
        // Single-bit value, distinct from the sibling handlers' flags.
        return 2048;
    }

    protected void handleSubTagsStatus(SubTagsStatus tagsStatus,NotificationCallback notificationCallback) {
        // A missing next handler or a null parse result makes delivery a no-op.
        if(getNextHandler() != null && tagsStatus != null){
            getNextHandler().onSubTagsStatus(getContext(),tagsStatus);
        }
    }

    @Override
    protected void displayNotification(Object result, NotificationCallback notificationCallback) {
        handleSubTagsStatus((SubTagsStatus) result,notificationCallback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String action = intent.getAction();
        // A null action fails this equals check, so the intent is declined.
        if (StringDecoder.decodeString("").intern().equals(action)) {
            String data = this.getMessageData(intent);
            if (StringDecoder.decodeString("").intern().equals(data)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseSubTagsStatus(intent);
    }

    protected SubTagsStatus parseSubTagsStatus(Intent intent) {
        String status = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // The string extra wins when non-empty; otherwise the serializable extra is returned as
        // is, possibly null.
        if (!TextUtils.isEmpty(status))
            return MessageParser.parseSubTagsStatus(status);
        else
            return (SubTagsStatus) intent.getSerializableExtra(StringDecoder.decodeString("").intern());
    }

}
