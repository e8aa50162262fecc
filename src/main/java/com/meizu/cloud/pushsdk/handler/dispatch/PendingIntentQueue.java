/*
 * Holds service intents for push messages until a broadcast with a decoded action arrives, then
 * starts them in list order. The constructor keeps the application context and registers the
 * receiver at once, so each instance listens from creation on. addPendingIntent replaces an
 * earlier queued intent whose message has the same upload package name and appends the new one at
 * the end. When the broadcast arrives, processPendingIntents drains the list, silences every
 * intent except the last, and hands each to the serial executor with a one-second delay before
 * startService.
 */
package com.meizu.cloud.pushsdk.handler.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.executor.SerialExecutor;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSettingEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingIntentQueue {
    /**
     * Created by the first accepted addPendingIntent call; while it is null, processPendingIntents
     * treats the queue as empty.
     */
    private List<Intent> pendingIntents;
    /**
     * Built once in registerReceiver and reused if registration runs again.
     */
    private BroadcastReceiver receiver;
    private Context appContext;

    public PendingIntentQueue(Context context) {
        // The application context is used for both startService and registerReceiver, so the queue
        // does not hold on to the caller's own context.
        this.appContext = context.getApplicationContext();
        this.registerReceiver();
    }

    private void processPendingIntents() {
        if(this.pendingIntents != null && this.pendingIntents.size() != 0) {
            // The count is taken before any removal, so the last index stays fixed: with three
            // intents, indexes 0 and 1 are silenced and index 2 keeps its alerts.
            int processIntentsCount = this.pendingIntents.size();
            int currentProcessingIndex = 0;
            Iterator intentIterator = this.pendingIntents.iterator();

            while(intentIterator.hasNext()) {
                Intent intent = (Intent)intentIterator.next();
                // Only the last pending intent keeps its sound, lights and vibration
                if(currentProcessingIndex != processIntentsCount - 1) {
                    this.clearSoundAndLights(intent);
                }

                this.startDelayedService(intent);
                // Removing through the iterator lets the list shrink inside the loop without a
                // ConcurrentModificationException; after the loop the list is empty.
                intentIterator.remove();
                ++currentProcessingIndex;
            }

        }
    }

    /**
     * Each task sleeps one second, then starts the service. Any exception from the sleep or from
     * startService is caught and logged with its message, so the task ends without rethrowing.
     */
    private void startDelayedService(final Intent intent) {
        SerialExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String tag = StringDecoder.decodeString("").intern();

                try {
                    Thread.sleep(1000L);
                    DebugLogger.d(tag, StringDecoder.decodeString("").intern() + intent);
                    PendingIntentQueue.this.appContext.startService(intent);
                } catch (Exception e) {
                    DebugLogger.e(tag, StringDecoder.decodeString("").intern() + e.getMessage());
                }

            }
        });
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action matches this decoded string, compared without case in
        // onReceive, trigger draining the queue.
        intentFilter.addAction(StringDecoder.decodeString("").intern());
        if(this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(StringDecoder.decodeString("").intern().equalsIgnoreCase(action)) {
                        PendingIntentQueue.this.processPendingIntents();
                    }

                }
            };
        }

        this.appContext.registerReceiver(this.receiver, intentFilter);
    }

    /**
     * Returns without change when the intent has no message extra. Sound title, sound, lights and
     * vibration are cleared only when both setting objects are present.
     */
    private void clearSoundAndLights(Intent intent) {
        MessageV3 message = (MessageV3)intent.getParcelableExtra(StringDecoder.decodeString("").intern());
        if(message == null) {
            return;
        }

        AdvanceSetting advanceSetting = message.getAdvanceSetting();
        AdvanceSettingEx advanceSettingEx = message.getAdvanceSettingEx();
        if(advanceSetting != null && advanceSettingEx != null) {
            advanceSettingEx.setSoundTitle(null);
            advanceSetting.getNotifyType().setSound(false);
            advanceSetting.getNotifyType().setLights(false);
            advanceSetting.getNotifyType().setVibrate(false);
        }
    }

    public void addPendingIntent(Intent intent, String uploadPackageName) {
        // A null intent or an empty package name is ignored and the queue is left as it was.
        if(intent != null && !TextUtils.isEmpty(uploadPackageName)) {
            List<Intent> intentList = this.pendingIntents;
            if(intentList != null) {
                Iterator iterator = intentList.iterator();

                // Replace an earlier pending intent for the same package
                while(iterator.hasNext()) {
                    Intent savedIntent = (Intent)iterator.next();
                    MessageV3 message = (MessageV3)savedIntent.getParcelableExtra(StringDecoder.decodeString("").intern());
                    if(message != null && message.getUploadDataPackageName() != null && uploadPackageName.equalsIgnoreCase(message.getUploadDataPackageName())) {
                        // The list is changed while the iterator is open, so the break right after
                        // is needed; using the iterator again would throw.
                        this.pendingIntents.remove(savedIntent);
                        break;
                    }
                }
            } else {
                this.pendingIntents = new ArrayList();
            }

            this.pendingIntents.add(intent);
            String logMessage = StringDecoder.decodeString("").intern() + this.pendingIntents;
            DebugLogger.d(StringDecoder.decodeString("").intern(), logMessage);
        }

    }
}
