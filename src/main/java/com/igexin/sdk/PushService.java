package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.config.ConfigManager;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.feedback.FeedbackManager;
import com.igexin.push.state.PushStateManager;
import com.igexin.push.util.FileHelper;

/**
 * The SDK's push service. Its first start sets up the client (PushConfig, saved config, then the timers and the
 * session, which starts the task executor, its event dispatch and the gateway probing) and puts the state manager
 * online, which asks for a connection; each start intent then goes to PushCommandHandler: system/SDK broadcasts by action, API
 * commands (PushManager) by their command extra, the switch intent, or a plain start.
 */
public class PushService extends Service {
    private static boolean started;

    public static synchronized void startSdk(Context context) {
        if (started) {
            return;
        }
        Context app = context.getApplicationContext();
        PushConfig.setContext(app);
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
        // the start enables the SDK and its auto-reconnect; push stays off when the app's switch or the stored flag says so
        PushConfig.sdkEnabled = PushConfig.serviceReady = PushConfig.reconnectEnabled = true;
        PushConfig.pushEnabled = PushConfig.credentialsReady = !FileHelper.isPushDisabled(app);
        ConfigManager.getInstance().load();
        PushCommandHandler.initAssistants();
        ClientSession.Holder.getInstance().stateManager.checkAndReconnect();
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

    /** Answers a debug-log client (LogServiceConnection, what 1) with the stored log history (what 2). */
    private final Messenger logMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what != 1 || message.replyTo == null) {
                return;
            }
            Message reply = Message.obtain(null, 2);
            Bundle data = new Bundle();
            data.putString(StringDecoder.decodeString("").intern(), FileHelper.readHistory());
            reply.setData(data);
            try {
                message.replyTo.send(reply);
            } catch (RemoteException e) {
                // the client went away
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return logMessenger.getBinder();
    }
}
