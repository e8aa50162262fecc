/*
 * Handles push status intents. canHandle accepts a first decoded action outright, or a second
 * decoded action only when a named string extra is empty. parseFlag reads a boolean flag and two
 * string extras, logs them and picks the Boolean result, and it clears this app's stored token
 * whenever it returns true. displayNotification passes that Boolean to handleStatus, which
 * forwards it to the next handler's onStatusResult when one is set.
 */
package com.meizu.cloud.pushsdk.handler.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.util.PackageUtils;

public class StatusHandler extends BaseIntentHandler {

    public StatusHandler(Context context, HandlerCallback nextHandler) {
        super(context, nextHandler);
    }

    @Override
    public int requestFlag() {
        return 32;
    }

    protected void handleStatus(Boolean flag, NotificationCallback callback) {
        if (getNextHandler() != null) {
            getNextHandler().onStatusResult(getContext(), flag.booleanValue());
        }
    }

    @Override
    protected void displayNotification(Object message, NotificationCallback callback) {
        handleStatus((Boolean) message, callback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String action = intent.getAction();
        // A matching first action is accepted at once. Otherwise only the second action with an
        // empty extra passes, so the second action with a non-empty extra is refused.
        if (!StringDecoder.decodeString("").intern().equals(action)) {
            String alterAction = intent.getAction();
            if (!StringDecoder.decodeString("").intern().equals(alterAction) ||
                    !TextUtils.isEmpty(intent.getStringExtra(StringDecoder.decodeString("").intern()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseFlag(intent);
    }

    protected Boolean parseFlag(Intent intent) {
        boolean flag = intent.getBooleanExtra(StringDecoder.decodeString("").intern(), false);
        String uid = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String deviceId = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String logContent = StringDecoder.decodeString("").intern() +
                flag + StringDecoder.decodeString("").intern() + uid +
                StringDecoder.decodeString("").intern() + deviceId;
        DebugLogger.i(StringDecoder.decodeString("").intern(), logContent);
        // False is returned only when uid is non-empty, flag is false and deviceId is empty. For
        // example, flag=false, uid="u" and deviceId=null returns false and leaves the token alone.
        // Any other combination, such as flag=true, falls through to the token reset and returns
        // true.
        if (!TextUtils.isEmpty(uid) && !flag && TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // The stored token is cleared.
        PackageUtils.saveToken(getContext(), "", getContext().getPackageName());
        return true;
    }
}
