/*
 * Handles plain string status responses. canHandle matches the intent's action and message data
 * against decoded constants, and parseMessage returns a string extra unchanged.
 * displayNotification then passes that string to the next handler's onStringStatus.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;

public class StringStatusHandler extends BaseIntentHandler {
    public StringStatusHandler(Context context, HandlerCallback handler) {
        super(context, handler);
    }

    @Override
    public int requestFlag() {
        // Single-bit value, distinct from the flags of the other response handlers.
        return 16384;
    }

    @Override
    protected void displayNotification(Object result, NotificationCallback notificationCallback) {
        handleStringStatus((String) result,notificationCallback);
    }

    protected void handleStringStatus(String content,NotificationCallback notificationCallback) {
        // A null content, which parseString returns when the extra is absent, is dropped instead
        // of forwarded.
        if(getNextHandler() != null && content != null){
            getNextHandler().onStringStatus(getContext(),content);
        }
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String action = intent.getAction();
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
        return parseString(intent);
    }

    protected String parseString(Intent intent) {
        // No parsing or validation happens here; an empty string is still forwarded, and only null
        // is filtered later.
        final String data = intent.getStringExtra(StringDecoder.decodeString("").intern());
        return data;
    }

}
