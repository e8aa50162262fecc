package com.meizu.cloud.pushsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meizu.cloud.pushsdk.executor.SingleThreadExecutor;

/**
 * Entry of every push intent (from the vendor push service and from this SDK's own pending intents):
 * each one goes, off the main thread, to the handler that takes it (PushIntentDispatcher).
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final PushIntentDispatcher client = PushIntentDispatcher.getInstance(this);
        SingleThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.dispatch(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
