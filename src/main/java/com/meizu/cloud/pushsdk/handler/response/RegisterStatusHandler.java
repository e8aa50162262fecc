/*
 * Handles register-status responses. canHandle accepts an intent only when both its action and its
 * message data equal decoded constants. parseMessage builds a RegisterStatus from a string or
 * serializable extra and records the push id and expiry. displayNotification forwards the status
 * to the next handler, and onHandled starts a background token check. The object passed between
 * these overrides must be the RegisterStatus produced here, because both displayNotification and
 * onHandled cast it.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.executor.CachedExecutor;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.platform.message.MessageParser;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.PackageUtils;

public class RegisterStatusHandler extends BaseIntentHandler {
    public RegisterStatusHandler(Context context, HandlerCallback handler) {
        super(context, handler);
    }

    @Override
    public int requestFlag() {
        // Single-bit value, distinct from the 256, 2048, 4096 and 16384 returned by the sibling
        // response handlers.
        return 512;
    }

    protected void updatePushSettingsAsync(RegisterStatus registerStatus) {
        // Runs on the shared cached executor, so the package lookups and any token request stay
        // off the calling thread.
        CachedExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchToken();
            }
        });
    }

    private void fetchToken() {
        // Works on the push service package's settings rather than this app's own package name,
        // which parseRegisterStatus uses.
        String targetPackageName = MzSystemUtils.getMzPushServicePackageName(getContext());
        // Nothing happens unless that package is recorded as registered; otherwise push is marked
        // enabled and the stored token is checked.
        if (PackageUtils.isPushRegistered(getContext(), targetPackageName)) {
            PackageUtils.setPushEnabled(getContext(), targetPackageName, true);
            String token = PackageUtils.getToken(getContext(), targetPackageName);
            // A stored non-empty token ends the work, so requestToken runs only when the token is
            // missing or empty, and an empty reply is never saved.
            if (!TextUtils.isEmpty(token))
                return;
            else {
                token = requestToken();
                if (!TextUtils.isEmpty(token))
                    PackageUtils.saveToken(getContext(), token, targetPackageName);
            }
        }
    }

    protected void handleRegisterStatus(RegisterStatus registerStatus, NotificationCallback notificationCallback) {
        // Both checks make this a no-op when no next handler is set or parsing returned null.
        if (getNextHandler() != null && registerStatus != null) {
            getNextHandler().onRegisterStatus(getContext(), registerStatus);
        }
    }

    @Override
    protected void displayNotification(Object result, NotificationCallback notificationCallback) {
        handleRegisterStatus((RegisterStatus) result,notificationCallback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String action = intent.getAction();
        // String.equals with a null action returns false, so an intent without an action is
        // declined rather than failing.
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
        return parseRegisterStatus(intent);
    }

    @Override
    protected void onHandled(Object result) {
        updatePushSettingsAsync((RegisterStatus) result);
    }

    protected RegisterStatus parseRegisterStatus(Intent intent) {
        RegisterStatus registerStatus = null;
        // The string extra takes precedence; the serializable extra is read only when the string
        // is null or empty.
        String status = intent.getStringExtra(StringDecoder.decodeString("").intern());
        if (!TextUtils.isEmpty(status))
            registerStatus = MessageParser.parseRegisterStatus(status);
        else
            registerStatus = (RegisterStatus) intent.getSerializableExtra(StringDecoder.decodeString("").intern());

        // update push id and expire date
        if (registerStatus != null && !TextUtils.isEmpty(registerStatus.getPushId())) {
            PackageUtils.setPushId(getContext(), registerStatus.getPushId(), getContext().getPackageName());
            // Stores an absolute time in seconds: current millis divided by 1000 plus the status's
            // expire time. For example, 1,700,000,000 plus 86,400 gives 1,700,086,400, narrowed to
            // int.
            PackageUtils.setExpireTime(getContext(), (int) (System.currentTimeMillis() / 1000 + registerStatus.getExpireTime()), getContext().getPackageName());
        }
        // May be null when neither extra yields a status; displayNotification then forwards
        // nothing.
        return registerStatus;
    }
}
