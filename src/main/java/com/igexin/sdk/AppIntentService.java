package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The app's push intent service: passes each SDK message on as a broadcast inside the app. */
public class AppIntentService extends GTIntentService {
    public static final String ACTION_MESSAGE = "cn.obmevia.flutter.openim.consumer.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Bundle message) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtras(message);
        context.sendBroadcast(intent);
    }
}
