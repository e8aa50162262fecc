/*
 * A process-wide singleton that runs platform requests. Register and alias calls each build a
 * fresh task that shares one lazily made PushRequestFactory and the shared executor. They
 * configure the task through setters, then execute it and return its boolean. Notification-clear
 * calls use NotificationPlatform with a special code: 2 clears by tag and 1 clears by ids. The log
 * upload calls the factory directly and returns its HTTP result.
 */
package com.meizu.cloud.pushsdk.platform.api;

import android.content.Context;

import com.meizu.cloud.pushsdk.core.util.executor.ExecutorFactory;
import com.meizu.cloud.pushsdk.network.http.HttpResult;
import com.meizu.cloud.pushsdk.platform.task.NotificationPlatform;
import com.meizu.cloud.pushsdk.platform.task.RegisterPlatform;
import com.meizu.cloud.pushsdk.platform.task.SubAliasTask;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Client facade of the push platform: register, alias and notification-clearing tasks on the shared pool,
 * and the log upload.
 */
public class PlatformSender {
    private static PlatformSender instance;

    private final Context context;
    private final ScheduledExecutorService executor;
    private PushRequestFactory requestFactory;

    private PlatformSender(Context context) {
        // Keeping the application context stops the long-lived singleton from holding the Activity
        // or Service that was passed in.
        this.context = context.getApplicationContext();
        // The cast throws ClassCastException during construction if ExecutorFactory returns a
        // plain executor.
        this.executor = (ScheduledExecutorService) ExecutorFactory.getExecutor();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized PlatformSender getInstance(Context context) {
        if (instance == null) {
            instance = new PlatformSender(context);
        }
        return instance;
    }

    /**
     * Created on first use under the instance lock, so all tasks share one factory.
     */
    private synchronized PushRequestFactory getRequestFactory() {
        if (requestFactory == null) {
            requestFactory = new PushRequestFactory(context);
        }
        return requestFactory;
    }

    public boolean register(String appId, String appKey, String packageName) {
        RegisterPlatform task = new RegisterPlatform(context, getRequestFactory(), executor);
        task.setAppId(appId);
        task.setAppKey(appKey);
        task.setTargetPackage(packageName);
        return task.execute();
    }

    // operationType: 0 subscribe, 1 unsubscribe, 2 query
    public boolean subAlias(String appId, String appKey, String packageName, String pushId, int operationType, String alias) {
        SubAliasTask task = new SubAliasTask(context, appId, appKey, pushId, getRequestFactory(), executor);
        task.setTargetPackage(packageName);
        task.setOperationType(operationType);
        task.setAlias(alias);
        return task.execute();
    }

    // clears the notifications of the package that carry this tag
    public boolean sendByKey(String packageName, String notifyKey) {
        NotificationPlatform task = new NotificationPlatform(context, executor, true);
        task.isSpecialCode(2);
        task.setTag(notifyKey);
        task.setTargetPackage(packageName);
        return task.execute();
    }

    // clears the notifications of the package with these ids
    public boolean sendByIds(String packageName, int[] ids) {
        NotificationPlatform task = new NotificationPlatform(context, executor, true);
        task.isSpecialCode(1);
        task.setIds(ids);
        task.setTargetPackage(packageName);
        return task.execute();
    }

    public HttpResult uploadLogFile(String logId, String appId, String errorMessage, File zipFile) {
        return getRequestFactory().createUploadRequest(appId, logId, errorMessage, zipFile);
    }

}
