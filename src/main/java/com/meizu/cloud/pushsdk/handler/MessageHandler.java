package com.meizu.cloud.pushsdk.handler;

import android.content.Intent;

/**
 * One kind of push intent: whether it takes an intent, its flag, and handling it.
 */
public interface MessageHandler {
    boolean canHandle(Intent intent);

    int requestFlag();

    boolean handleIntent(Intent intent);
}
