/*
 * Handles token registration intents. canHandle accepts a first decoded action outright, or a
 * second one only when a named string extra is non-empty. parseToken reads the token extra, stores
 * it for this app's package and resets the saved token state to 0 before returning it.
 * displayNotification casts that returned token and hands it to handleToken, which passes it to
 * the next handler's onTokenReceived when one is set.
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

public class TokenHandler extends BaseIntentHandler {

    public TokenHandler(Context context, HandlerCallback nextHandler) {
        super(context, nextHandler);
    }

    @Override
    public int requestFlag() {
        return 16;
    }

    @Override
    protected void displayNotification(Object message, NotificationCallback callback) {
        handleToken((String) message, callback);
    }

    protected void handleToken(String token, NotificationCallback callback) {
        if (getNextHandler() != null) {
            getNextHandler().onTokenReceived(getContext(), token);
        }
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String action = intent.getAction();
        if (!StringDecoder.decodeString("").intern().equals(action)) {
            String alterAction = intent.getAction();
            // This is StatusHandler's check with the extra test inverted: here the second action
            // needs a non-empty extra.
            if (!StringDecoder.decodeString("").intern().equals(alterAction) ||
                    TextUtils.isEmpty(intent.getStringExtra(StringDecoder.decodeString("").intern()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return parseToken(intent);
    }

    protected String parseToken(Intent intent) {
        String token = intent.getStringExtra(StringDecoder.decodeString("").intern());
        // Saving happens during parsing, so the token is stored even when no next handler exists.
        // A missing extra passes null to saveToken.
        PackageUtils.saveToken(getContext(), token, getContext().getPackageName());
        PackageUtils.saveTokenState(getContext(), 0, getContext().getPackageName());
        return token;
    }

}
