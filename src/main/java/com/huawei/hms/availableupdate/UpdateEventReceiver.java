/*
 * Receives broadcasts and, for three specific actions, wraps the intent extras in a Message whose
 * what is 101, 102 or 103. It posts that message to the handler given at construction. Intents
 * with any other action, or without extras, are dropped. The intent is read through SafeIntent.
 */
package com.huawei.hms.availableupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ui.SafeIntent;

/**
 * Forwards the extras of matching broadcasts to a handler as messages.
 */

public class UpdateEventReceiver extends BroadcastReceiver {
    /**
     * Must be non-null, because sendMessage is called on it without a check.
     */
    public Handler handler;

    public UpdateEventReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if (StringDecoder.decodeString("").intern().equals(action)) {
            Bundle bundle = safeIntent.getExtras();
            // With no extras there is nothing to forward, so the handler receives no message.
            if (bundle == null) {
                return;
            }
            Message message = new Message();
            // The handler tells the actions apart only by what, which is 101 for this first
            // action.
            message.what = 101;
            message.obj = bundle;
            handler.sendMessage(message);
        } else if (StringDecoder.decodeString("").intern().equals(action)) {
            Bundle bundle = safeIntent.getExtras();
            if (bundle == null) {
                return;
            }
            Message message = new Message();
            message.what = 102;
            message.obj = bundle;
            handler.sendMessage(message);
        } else if (StringDecoder.decodeString("").intern().equals(action)) {
            Bundle bundle = safeIntent.getExtras();
            if (bundle == null) {
                return;
            }
            Message message = new Message();
            // 103 marks the third action, and the bundle travels as obj for the handler to unpack.
            message.what = 103;
            message.obj = bundle;
            handler.sendMessage(message);
        }
    }
}
