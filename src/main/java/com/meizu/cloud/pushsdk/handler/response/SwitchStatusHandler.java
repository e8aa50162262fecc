/*
 * Handles push switch responses. canHandle matches action and message data against decoded
 * constants. For a matching code, parseSwitchStatus builds a PushSwitchStatus from a string or
 * serializable extra and saves the notification and through-message switches for the package named
 * in the intent. displayNotification then forwards the status to the next handler. The parsed
 * object must be a PushSwitchStatus because displayNotification casts it.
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
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.util.PackageUtils;

public class SwitchStatusHandler extends BaseIntentHandler {
    public SwitchStatusHandler(Context context, HandlerCallback handler) {
        super(context, handler);
    }

    @Override
    public int requestFlag() {
        // Lowest of the single-bit values used by these response handlers.
        return 256;
    }

    protected void handleSwitchStatus(PushSwitchStatus SwitchStatus,NotificationCallback notificationCallback) {
        // Skips delivery when there is no next handler or parsing returned null.
        if(getNextHandler() != null && SwitchStatus != null){
            getNextHandler().onSwitchStatus(getContext(),SwitchStatus);
        }
    }

    @Override
    protected void displayNotification(Object result, NotificationCallback notificationCallback) {
        handleSwitchStatus((PushSwitchStatus) result,notificationCallback);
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
        return parseSwitchStatus(intent);
    }

    protected PushSwitchStatus parseSwitchStatus(Intent intent) {
        PushSwitchStatus switchStatus = null;
        String status = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // Parsing prefers a non-empty string extra and falls back to the serializable extra.
        if (!TextUtils.isEmpty(status))
            switchStatus = MessageParser.parsePushSwitchStatus(status);
        else switchStatus = (PushSwitchStatus) intent.getSerializableExtra(StringDecoder.decodeString("").intern());
        // Guarding null here keeps the code check below from dereferencing a missing status.
        String code = switchStatus == null ? null : switchStatus.getCode();

        // save the notification and through-message switches of the target package
        if (StringDecoder.decodeString("").intern().equals(code)) {
            // Settings go to the package taken from the intent, unlike the alias handler, which
            // uses this app's own package.
            String targetPackageName = getTargetPackageName(intent);
            // The log text joins two decoded fragments with the package name and the status's
            // string form.
            String message = StringDecoder.decodeString("").intern() + targetPackageName + StringDecoder.decodeString("").intern() + switchStatus;
            DebugLogger.e(StringDecoder.decodeString("").intern(), message);
            // Both switches are written on each matching code, overwriting earlier values; a
            // non-matching code leaves stored settings unchanged.
            PackageUtils.setNotificationEnabled(getContext(), targetPackageName, switchStatus.isSwitchNotificationMessage());
            PackageUtils.setThroughEnabled(getContext(), targetPackageName, switchStatus.isSwitchThroughMessage());
        }
        // Returned even when nothing was saved, so the next handler still sees non-matching
        // statuses.
        return switchStatus;
    }
}
