package com.vivo.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.push.PushClientManager;

/** Takes the commands the push service starts the app with and hands them to the push manager. */
public class PushCommandService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushClientManager.getInstance().onReceive(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
