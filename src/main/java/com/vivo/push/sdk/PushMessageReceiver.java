package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClientManager;

/** Receives the push service's broadcasts (and the SDK's notification clicks) and hands them to the push manager. */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushClientManager.getInstance().onReceive(context, intent);
    }
}
