/*
 * Handles alias subscription responses. After canHandle matches the action and message data,
 * parseSubAliasStatus builds a SubAliasStatus from a string or serializable extra. When the
 * status's code matches a decoded constant, it stores the alias for this app's own package.
 * displayNotification then hands the status to the next handler, so the parsed object must be a
 * SubAliasStatus to survive its cast.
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
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.util.PackageUtils;

public class SubAliasStatusHandler extends BaseIntentHandler {
    public SubAliasStatusHandler(Context context, HandlerCallback handler) {
        super(context, handler);
    }

    @Override
    public int requestFlag() {
        // Distinct single-bit value among the response handlers.
        return 4096;
    }

    protected void handleSubAliasStatus(SubAliasStatus subAliasStatus, NotificationCallback notificationCallback) {
        // Delivery is skipped when no next handler exists or parsing produced null.
        if(getNextHandler() != null && subAliasStatus != null){
            getNextHandler().onSubAliasStatus(getContext(),subAliasStatus);
        }
    }

    @Override
    protected void displayNotification(Object result, NotificationCallback notificationCallback) {
        handleSubAliasStatus((SubAliasStatus) result,notificationCallback);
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
        return parseSubAliasStatus(intent);
    }

    protected SubAliasStatus parseSubAliasStatus(Intent intent) {
        SubAliasStatus subAliasStatus = null;
        String status = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // A non-empty string extra is parsed; otherwise the serializable extra is cast, and that
        // result may be null.
        if (!TextUtils.isEmpty(status))
            subAliasStatus = MessageParser.parseSubAliasStatus(status);
        else subAliasStatus = (SubAliasStatus) intent.getSerializableExtra(StringDecoder.decodeString("").intern());

        // With no status the code is null, equals returns false, and no alias is saved.
        String code = subAliasStatus == null ? null : subAliasStatus.getCode();
        // Only a status whose code equals the decoded constant updates the stored alias; any other
        // code leaves it untouched but is still returned.
        if (StringDecoder.decodeString("").intern().equals(code)) {
            saveAlias(subAliasStatus.getAlias());
        }
        return subAliasStatus;
    }

    private void saveAlias(String alias) {
        // Keyed by the current app's package name, not a target package read from the intent.
        PackageUtils.setAlias(getContext(), getContext().getPackageName(), alias);
    }

}
