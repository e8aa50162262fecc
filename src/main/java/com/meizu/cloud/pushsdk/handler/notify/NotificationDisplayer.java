package com.meizu.cloud.pushsdk.handler.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.alarm.AlarmTimer;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSettingEx;

public class NotificationDisplayer {
    private Context context;
    private Notification notification;
    private int notificationId;
    private AlarmTimer timer;

    public NotificationDisplayer(Context context) {
        this.context = context;
    }

    private void saveNotification(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    private void reset() {
        notificationId = 0;
        notification = null;
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                timer = null;
            }
        }
    }

    private void startTimer(int minutes) {
        if (minutes <= 0) {
            return;
        }
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                timer = null;
            }
        }
        // The delay is given in minutes and converted to milliseconds
        timer = new AlarmTimer(context, new Runnable() {
            @Override
            public void run() {
                DebugLogger.d(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                show();
            }
        }, minutes * 60 * 1000);
        timer.schedule();
    }

    public void show() {
        String TAG = StringDecoder.decodeString("").intern();
        if (notificationId > 0 && notification != null) {
            try {
                NotificationManager manager = (NotificationManager) context
                    .getSystemService(StringDecoder.decodeString("").intern());
                manager.notify(notificationId, notification);
                DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + notificationId);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.e(TAG, StringDecoder.decodeString("").intern() + e.getMessage());
            }
            reset();
        }
    }

    public void cancel(int notificationId) {
        if (notificationId > 0 && this.notificationId > 0
            && notificationId == this.notificationId) {
            reset();
            String log = StringDecoder.decodeString("").intern() + notificationId;
            DebugLogger.d(StringDecoder.decodeString("").intern(), log);
        }
    }

    public void showNotification(int notificationId, Notification notification, int delayTime) {
        if (notificationId > 0 && notification != null) {
            saveNotification(notificationId, notification);
            startTimer(delayTime);
            String log = StringDecoder.decodeString("").intern() + notificationId;
            DebugLogger.d(StringDecoder.decodeString("").intern(), log);
        }
    }

    public void applyAdvanceSettings(MessageV3 msg) {
        AdvanceSetting advanceSetting = msg.getAdvanceSetting();
        if (advanceSetting != null) {
            advanceSetting.getNotifyType().setSound(false);
            advanceSetting.getNotifyType().setLights(false);
            advanceSetting.getNotifyType().setVibrate(false);
        }
        AdvanceSettingEx advanceSettingEx = msg.getAdvanceSettingEx();
        if (advanceSettingEx != null) {
            advanceSettingEx.setSoundTitle(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && advanceSetting != null && advanceSetting
                .isHeadUpNotification()) {
                advanceSettingEx.setPriorityDisplay(1);
            } else {
                advanceSettingEx.setPriorityDisplay(0);
            }
        }
    }
}
