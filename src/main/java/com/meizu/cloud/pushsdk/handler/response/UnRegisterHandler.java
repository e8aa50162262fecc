/*
 * Handles unregister responses. canHandle matches a decoded action and message type, parseMessage
 * builds an UnRegisterStatus from the intent, and displayNotification forwards that status to the
 * next handler's onUnRegister. Parsing also has a side effect: whenever the status reports
 * success, package data for this app is cleared before the status is returned. Its request flag is
 * 1024.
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
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.cloud.pushsdk.util.PackageUtils;

public class UnRegisterHandler extends BaseIntentHandler {
    public UnRegisterHandler(Context context, HandlerCallback next) {
        super(context, next);
    }

    @Override
    public int requestFlag() {
        return 1024;
    }

    protected void handleUnRegister(UnRegisterStatus unRegisterStatus, NotificationCallback callback) {
        // Nothing is forwarded when there is no next handler or the parsed status is null.
        if(this.getNextHandler() != null && unRegisterStatus != null) {
            this.getNextHandler().onUnRegister(this.getContext(), unRegisterStatus);
        }

    }

    @Override
    protected void displayNotification(Object message, NotificationCallback notificationCallback) {
        // The cast relies on message coming from parseMessage, which returns an UnRegisterStatus
        // or null.
        this.handleUnRegister((UnRegisterStatus)message, notificationCallback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String intentAction = intent.getAction();
        // Both the intent action and the message type from getMessageData must match; any other
        // intent yields false.
        if(StringDecoder.decodeString("").intern().equals(intentAction)) {
            String messageAction = this.getMessageData(intent);
            if(StringDecoder.decodeString("").intern().equals(messageAction)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return this.parseUnRegisterStatus(intent);
    }

    protected UnRegisterStatus parseUnRegisterStatus(Intent intent) {
        String unRegisterData = intent.getStringExtra(StringDecoder.decodeString("").intern());
        UnRegisterStatus unRegisterStatus = null;
        // Prefer the serialized string form, fall back to the serializable extra
        if(!TextUtils.isEmpty(unRegisterData)) {
            unRegisterStatus = MessageParser.parseUnRegisterStatus(unRegisterData);
        } else {
            // Null when this extra is also absent; a null status skips the cleanup below and is
            // returned as is, and handleUnRegister then does nothing.
            unRegisterStatus = (UnRegisterStatus)intent.getSerializableExtra(StringDecoder.decodeString("").intern());
        }

        // Only a non-null status that reports success clears the data, keyed by this context's
        // package name.
        if(unRegisterStatus != null && unRegisterStatus.isUnRegisterSuccess()) {
            PackageUtils.clearPackageData(this.getContext(), "", this.getContext().getPackageName());
        }

        return unRegisterStatus;
    }
}
