package cn.obmevia.flutter.openim.consumer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import apkmanager.stringen.v1.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ScreenCaptureService extends Service {
    private static final String CHANNEL_ID = "";
    private static final int NOTIFICATION_ID = 7301;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Runnable> PENDING = new ArrayList<>();

    private static boolean running;

    @Override
    public void onDestroy() {
        synchronized (PENDING) {
            running = false;
            PENDING.clear();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        List<Runnable> ready;
        synchronized (PENDING) {
            running = true;
            ready = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (Runnable runnable : ready) {
            MAIN.post(runnable);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private Notification buildNotification() {
        String channelId = StringDecoder.decodeString("").intern();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(
                        channelId,
                        StringDecoder.decodeString("").intern(),
                        NotificationManager.IMPORTANCE_LOW
                ));
            }
        }

        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(StringDecoder.decodeString("").intern())
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .build();
    }

    public static void runWhenProjectionReady(Context context, Runnable callback) {
        synchronized (PENDING) {
            if (running) {
                MAIN.post(callback);
                return;
            }
            PENDING.add(callback);
        }
        ContextCompat.startForegroundService(context, new Intent(context, ScreenCaptureService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenCaptureService.class));
    }
}
