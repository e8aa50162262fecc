package com.meizu.cloud.pushsdk.handler.logupload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.intent.BaseIntentHandler;
import com.meizu.cloud.pushsdk.handler.intent.model.LogUploadMessage;
import com.meizu.cloud.pushsdk.handler.model.PushPayload;
import com.meizu.cloud.pushsdk.network.http.HttpResult;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.platform.api.PlatformSender;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.NetworkUtils;
import com.meizu.cloud.pushsdk.util.StatisticsReporter;

import java.io.File;

public class LogUploadHandler extends BaseIntentHandler {

    public LogUploadHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    @Override
    public int requestFlag() {
        return 65536;
    }

    protected void reportResult(LogUploadMessage task) {
        StatisticsReporter.reportLogUpload(getContext(), getContext().getPackageName(),
            task.getMessageInfo().getParams().getAppId(),
            task.getMessageInfo().getParams().getLogId(),
            task.getMessageInfo().getParams().getSeqId(),
            task.getMessageInfo().getParams().getPushTimestamp());
    }

    protected void uploadLogs(LogUploadMessage task, NotificationCallback notificationCallback) {
        String TAG = StringDecoder.decodeString("").intern();
        DebugLogger.flush();
        String logId = task.getMessageInfo().getParams().getLogId();
        String appId = task.getMessageInfo().getParams().getAppId();
        String fullPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fullPath = MzSystemUtils.getDocumentsPath(getContext()) + StringDecoder.decodeString("").intern();
        } else {
            fullPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + StringDecoder.decodeString("").intern();
        }
        fullPath = fullPath + logId + StringDecoder.decodeString("").intern() + appId
            + StringDecoder.decodeString("").intern();
        LogZipPacker logZipPacker = new LogZipPacker(fullPath);
        String errorMessage = null;
        File zipFile = null;
        try {
            logZipPacker.packLogs(task.getLogPaths());
            zipFile = new File(fullPath);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            DebugLogger.e(TAG, StringDecoder.decodeString("").intern() + errorMessage);
        }
        // The archive size limit is in kilobytes
        if (zipFile != null && zipFile.length() / 1024 > task.getMaxSize()) {
            errorMessage = StringDecoder.decodeString("").intern();
        } else if (task.isWifiOnly() && !NetworkUtils.isWifiConnected(getContext())) {
            errorMessage = StringDecoder.decodeString("").intern();
        }
        HttpResult httpResult = PlatformSender.getInstance(getContext()).uploadLogFile(
            task.getMessageInfo().getParams().getLogId(),
            task.getMessageInfo().getParams().getAppId(), errorMessage, zipFile);
        if (httpResult != null && httpResult.isSuccessful()) {
            if (zipFile != null) {
                zipFile.delete();
            }
            DebugLogger.e(TAG, StringDecoder.decodeString("").intern() + (String) httpResult.getValue());
        } else {
            DebugLogger.i(TAG,
                httpResult != null ? StringDecoder.decodeString("").intern()
                    + httpResult.getError()
                    + (String) httpResult.getValue()
                    : StringDecoder.decodeString("").intern());
        }
    }

    @Override
    protected void displayNotification(Object task, NotificationCallback callback) {
        uploadLogs((LogUploadMessage) task, callback);
    }

    @Override
    public boolean canHandle(Intent intent) {
        DebugLogger
            .i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        String msg = intent.getStringExtra(StringDecoder.decodeString("").intern());
        int messageType = 0;
        if (!TextUtils.isEmpty(msg)) {
            PushPayload message = PushPayload.fromJson(msg);
            if (message.getStatInfo() != null) {
                messageType = message.getStatInfo().getMessageType();
            }
        }
        return StringDecoder.decodeString("").intern().equals(intent.getAction())
            && StringDecoder.decodeString("").intern().equals(String.valueOf(messageType));
    }

    @Override
    protected void onHandled(Object task) {
        reportResult((LogUploadMessage) task);
    }

    @Override
    protected Object parseMessage(Intent intent) {
        return buildTask(intent);
    }

    protected LogUploadMessage buildTask(Intent intent) {
        String mode = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String appId = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String appKey = intent.getStringExtra(StringDecoder.decodeString("").intern());
        String logDirs = intent.getStringExtra(StringDecoder.decodeString("").intern());
        return new LogUploadMessage(logDirs, mode, appKey, appId);
    }
}
