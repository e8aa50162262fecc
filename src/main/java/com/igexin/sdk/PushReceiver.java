package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the system and SDK broadcasts (connectivity, boot, screen, alarm, feedback) and hands them to PushService. */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent forward = new Intent(intent);
        forward.setClass(context, PushService.class);
        try {
            context.startService(forward);
        } catch (IllegalStateException e) {
            // not allowed to start a service from the background: handle it here
            PushService.handleIntent(context, intent);
        }
    }
}
