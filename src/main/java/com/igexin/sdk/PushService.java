package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.base.core.task.api.EventHandler;
import com.igexin.push.config.ConfigManager;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushContext;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.feedback.FeedbackManager;
import com.igexin.push.state.PushStateManager;

/**
 * The SDK's push service. Its first start sets up the client (PushConfig, task executor, event dispatch, config,
 * timers and session); each start intent then goes to PushCommandHandler: system/SDK broadcasts by action, API
 * commands (PushManager) by their command extra, the switch intent, or a plain start.
 */
public class PushService extends Service {
    private static final long EVENT_HANDLER_ID = 100L;
    private static boolean started;

    public static synchronized void startSdk(Context context) {
        if (started) {
            return;
        }
        Context app = context.getApplicationContext();
        PushConfig.context = app;
        PushConfig.appContext = app;
        PushContext.context = app;
        PushConfig.packageName = app.getPackageName();
        PushConfig.androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        PushConfig.imageCacheDir = app.getCacheDir().getPath() + "/";
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                PushConfig.appId = info.metaData.getString(StringDecoder.decodeString("").intern(), PushConfig.appId);
                PushConfig.appKey = info.metaData.getString(StringDecoder.decodeString("").intern(), PushConfig.appKey);
                PushConfig.appSecret = info.metaData.getString(StringDecoder.decodeString("").intern(), PushConfig.appSecret);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // the app's own package is always there
        }
        TaskExecutor executor = TaskExecutor.getInstance();
        executor.start(app);
        executor.register(new EventHandler() {
            @Override
            public long getId() {
                return EVENT_HANDLER_ID;
            }

            @Override
            public boolean handle(Dispatchable event) {
                return PushCommandHandler.getInstance().handleEvent(event);
            }
        });
        ConfigManager.getInstance().load();
        PushCommandHandler.initAssistants();
        started = true;
    }

    /** Routes one start intent of the service. */
    public static void handleIntent(Context context, Intent intent) {
        startSdk(context);
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            PushStateManager.checkNetworkChanged();
        } else if (action != null && action.equals(StringDecoder.decodeString("").intern())
            && intent.hasExtra(StringDecoder.decodeString("").intern())) {
            FeedbackManager.handleFeedbackIntent(intent);
        } else if (action != null) {
            PushCommandHandler.handleActionIntent(intent);
        } else if (extras != null && extras.containsKey(PushManager.COMMAND_KEY)) {
            PushCommandHandler.dispatchCommand(extras);
        } else if (intent.hasExtra(StringDecoder.decodeString("").intern())) {
            PushCommandHandler.handleSwitchIntent(intent);
        } else {
            PushCommandHandler.handleStartIntent(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startSdk(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(this, intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
