/*
 * Each public method picks one event code and passes its arguments to send. send builds one JSON
 * event and delivers it either at once on the caller's thread or after delayMillis on the
 * scheduled executor from ExecutorFactory. When the current app is not the push service package
 * from MzSystemUtils, the event goes to that service as a string extra through startService. When
 * the current app is that package, the event is posted with HttpRequester on the
 * SingleThreadExecutor. The JSON is built when send is called, so its time field records the call,
 * not the delivery.
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.core.util.executor.ExecutorFactory;
import com.meizu.cloud.pushsdk.executor.SingleThreadExecutor;
import com.meizu.cloud.pushsdk.http.HttpRequester;

import org.json.JSONObject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Push statistics: one event {type, package, ids} per call, sent to the vendor push service when it is
 * installed, else to the server over the encrypted channel (HttpRequester), after the given delay.
 */
public class StatisticsReporter {
    /**
     * Codes 1 to 13 each belong to exactly one public method below, and the code is written as the
     * event's type field.
     */
    static final int EVENT_CLICK = 1;
    static final int EVENT_SHOW = 2;
    static final int EVENT_RECEIVE = 3;
    static final int EVENT_RESULT_ERROR = 4;
    static final int EVENT_RECEIVE_ERROR = 5;
    static final int EVENT_RESULT_SUCCEED = 6;
    static final int EVENT_RESULT_FAILED = 7;
    static final int EVENT_AD_INSTALLED = 8;
    static final int EVENT_THROUGH = 9;
    static final int EVENT_ARRIVED = 10;
    static final int EVENT_CANCELED = 11;
    static final int EVENT_LOG_UPLOAD = 12;
    static final int EVENT_TIME_DISPLAY = 13;

    /**
     * The seven methods with a delayMillis parameter pass it through, while the six without one
     * always send with 0, which means at once on the caller's thread.
     */
    public static void report(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_CLICK, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportShown(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_SHOW, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportReceived(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_RECEIVE, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void trackResultError(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_RESULT_ERROR, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void trackReceiveError(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_RECEIVE_ERROR, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void trackResultSucceed(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_RESULT_SUCCEED, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void trackResultFailed(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp, long delayMillis) {
        send(c, EVENT_RESULT_FAILED, pkg, deviceId, taskId, seqId, pushTimestamp, delayMillis);
    }

    public static void reportAdPackageInstalled(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(c, EVENT_AD_INSTALLED, pkg, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    public static void reportThroughMessage(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(c, EVENT_THROUGH, pkg, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    public static void trackNotificationArrived(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(c, EVENT_ARRIVED, pkg, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    public static void trackNotificationCanceled(Context c, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp) {
        send(c, EVENT_CANCELED, pkg, deviceId, taskId, seqId, pushTimestamp, 0L);
    }

    /**
     * Arguments fill send's slots by position: appId goes where the device id goes, logId where
     * the task id goes, and sequenceId where the sequence id goes.
     */
    public static void reportLogUpload(Context c, String pkg, String appId, String logId, String sequenceId, String pushTimestamp) {
        send(c, EVENT_LOG_UPLOAD, pkg, appId, logId, sequenceId, pushTimestamp, 0L);
    }

    // code: 2200 expired, 2201 in its display window, 2202 scheduled for later
    public static void reportTimeDisplayStatus(Context c, String pkg, int code, String taskId, String deviceId) {
        // The status code goes into the sequence-id slot as text (2201 becomes "2201"). taskId and
        // deviceId arrive in the opposite order to the other methods but are passed in send's
        // order. With the timestamp null, org.json's put leaves that field out.
        send(c, EVENT_TIME_DISPLAY, pkg, deviceId, taskId, String.valueOf(code), null, 0L);
    }

    static JSONObject buildEvent(int type, String pkg, String deviceId, String taskId, String seqId, String pushTimestamp) {
        JSONObject event = new JSONObject();
        try {
            event.put(StringDecoder.decodeString("").intern(), type);
            event.put(StringDecoder.decodeString("").intern(), pkg);
            event.put(StringDecoder.decodeString("").intern(), deviceId);
            event.put(StringDecoder.decodeString("").intern(), taskId);
            event.put(StringDecoder.decodeString("").intern(), seqId);
            event.put(StringDecoder.decodeString("").intern(), pushTimestamp);
            // The timestamp is taken here, when send is called, so a delayed event still carries
            // the time of the call.
            event.put(StringDecoder.decodeString("").intern(), System.currentTimeMillis());
        } catch (Exception e) {
            // The first failing put stops the remaining fields, and the partly filled object is
            // still returned and sent.
            DebugLogger.e(StringDecoder.decodeString("").intern(), String.valueOf(e.getMessage()));
        }
        return event;
    }

    private static void send(Context context, int type, String pkg, String deviceId, String taskId, String seqId,
                             String pushTimestamp, long delayMillis) {
        // Uses the application context, so a delayed task does not hold on to the caller's own
        // Context.
        final Context appContext = context.getApplicationContext();
        final JSONObject event = buildEvent(type, pkg, deviceId, taskId, seqId, pushTimestamp);
        // The service package is looked up once, before any delay, and is not looked up again when
        // the task runs.
        final String servicePackage = MzSystemUtils.getMzPushServicePackageName(appContext);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Because the comparison is made on the app's own package name, a null service
                // package takes the intent branch.
                if (!appContext.getPackageName().equals(servicePackage)) {
                    Intent intent = new Intent(StringDecoder.decodeString("").intern());
                    intent.setPackage(servicePackage);
                    intent.putExtra(StringDecoder.decodeString("").intern(), event.toString());
                    try {
                        // startService can throw, for example when the platform refuses a start
                        // from the background; the event is then only logged and lost.
                        appContext.startService(intent);
                    } catch (Exception e) {
                        DebugLogger.e(StringDecoder.decodeString("").intern(), String.valueOf(e.getMessage()));
                    }
                } else {
                    SingleThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The request runs on the single worker thread, so it never blocks the
                            // caller or the scheduler thread; the event's JSON text is the body.
                            HttpRequester.getInstance(appContext).sendRequest("POST", null, event.toString());
                        }
                    });
                }
            }
        };
        // A zero or negative delay runs the task synchronously. A positive delay requires
        // ExecutorFactory to return a ScheduledExecutorService, because of the cast.
        if (delayMillis > 0) {
            ((ScheduledExecutorService) ExecutorFactory.getExecutor()).schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        } else {
            task.run();
        }
    }
}
