package com.igexin.push.core;

import android.content.Context;
import android.content.Intent;

import com.igexin.log.DebugLog;

/** Hands a checked feedback intent on to the app's own push service (its GTIntentService), else as a broadcast in the app. */
public final class IntentForwarder {
    private static final IntentForwarder INSTANCE = new IntentForwarder();

    public static IntentForwarder getInstance() {
        return INSTANCE;
    }

    public void forward(Intent intent) {
        Context context = PushConfig.context;
        if (context == null) {
            return;
        }
        Intent out = new Intent(intent);
        out.setPackage(context.getPackageName());
        try {
            Class<?> service = PushContext.ServiceManager.getInstance().getServiceClass(context);
            if (service != null && !MessageIds.DEFAULT_SERVICE_NAME.equals(service.getName())) {
                out.setClass(context, service);
                context.startService(out);
                return;
            }
        } catch (Exception e) {
            DebugLog.log(String.valueOf(e));
        }
        context.sendBroadcast(out);
    }
}
