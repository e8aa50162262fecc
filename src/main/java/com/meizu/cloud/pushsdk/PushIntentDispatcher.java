/*
 * Routes each push intent to the first handler in a fixed list that accepts it, and relays every
 * event those handlers report to an optional app callback. The single instance is built on the
 * first getInstance call. Building it starts the file logger and creates the pending-notification
 * queue, the displayer and seventeen handlers; each handler gets the application context and this
 * object as its callback. dispatch walks the handlers in the order they were added. Each
 * HandlerCallback method logs its event through log, then forwards it unchanged if a callback is
 * set, so events that arrive before setHandlerCallback are only logged.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageHandler;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.handler.dispatch.PendingIntentQueue;
import com.meizu.cloud.pushsdk.handler.dispatch.ReceiveMessageHandler;
import com.meizu.cloud.pushsdk.handler.dispatch.ShowMessageHandler;
import com.meizu.cloud.pushsdk.handler.intent.NotificationClickHandler;
import com.meizu.cloud.pushsdk.handler.intent.NotificationMessageHandler;
import com.meizu.cloud.pushsdk.handler.intent.StatusHandler;
import com.meizu.cloud.pushsdk.handler.intent.ThroughMessageHandler;
import com.meizu.cloud.pushsdk.handler.intent.TokenHandler;
import com.meizu.cloud.pushsdk.handler.logupload.LogUploadHandler;
import com.meizu.cloud.pushsdk.handler.notify.NotificationDisplayer;
import com.meizu.cloud.pushsdk.handler.report.ArrivalReportHandler;
import com.meizu.cloud.pushsdk.handler.report.NotificationCancelHandler;
import com.meizu.cloud.pushsdk.handler.report.ResultReportHandler;
import com.meizu.cloud.pushsdk.handler.response.RegisterStatusHandler;
import com.meizu.cloud.pushsdk.handler.response.StringStatusHandler;
import com.meizu.cloud.pushsdk.handler.response.SubAliasStatusHandler;
import com.meizu.cloud.pushsdk.handler.response.SubTagsStatusHandler;
import com.meizu.cloud.pushsdk.handler.response.SwitchStatusHandler;
import com.meizu.cloud.pushsdk.handler.response.UnRegisterHandler;
import com.meizu.cloud.pushsdk.logging.DelegatingLogger;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The push client of this process: owns the handler chain (one handler per kind of push intent, in flag
 * order), the queue of deferred notifications and the delayed-notification displayer. It is also the
 * HandlerCallback the handlers report to: each event is logged and handed to the app's callback when one is set.
 */
public class PushIntentDispatcher implements HandlerCallback {
    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static PushIntentDispatcher instance;

    private final PendingIntentQueue pendingIntentQueue;
    private final NotificationDisplayer notificationDisplayer;
    private final List<MessageHandler> handlers = new ArrayList<MessageHandler>();
    /**
     * Volatile, so a callback set on one thread is seen by the dispatch thread without locking.
     * When it is null, events are only logged.
     */
    private volatile HandlerCallback appCallback;

    private PushIntentDispatcher(Context context) {
        // Handlers and helpers get the application context, not the service context passed in,
        // which may be destroyed after stopSelf.
        Context appContext = context.getApplicationContext();
        // Initialized first, so the logger is ready before the first dispatch writes through
        // DebugLogger.
        DelegatingLogger.getInstance().initialize(appContext);
        pendingIntentQueue = new PendingIntentQueue(appContext);
        notificationDisplayer = new NotificationDisplayer(appContext);
        // Order matters: dispatch stops at the first handler whose canHandle accepts. If two
        // handlers accept the same intent, the earlier one wins and the later one never sees it,
        // so moving a handler changes which one handles such an intent.
        handlers.add(new NotificationClickHandler(appContext, this));
        handlers.add(new NotificationMessageHandler(appContext, this));
        handlers.add(new ThroughMessageHandler(appContext, this));
        handlers.add(new TokenHandler(appContext, this));
        handlers.add(new StatusHandler(appContext, this));
        handlers.add(new ArrivalReportHandler(appContext, this));
        handlers.add(new SwitchStatusHandler(appContext, this));
        handlers.add(new RegisterStatusHandler(appContext, this));
        handlers.add(new UnRegisterHandler(appContext, this));
        handlers.add(new SubTagsStatusHandler(appContext, this));
        handlers.add(new SubAliasStatusHandler(appContext, this));
        handlers.add(new ShowMessageHandler(appContext, this));
        handlers.add(new StringStatusHandler(appContext, this));
        handlers.add(new ResultReportHandler(appContext, this));
        handlers.add(new LogUploadHandler(appContext, this));
        handlers.add(new NotificationCancelHandler(appContext, this));
        handlers.add(new ReceiveMessageHandler(appContext, this));
    }

    /**
     * Synchronized, so two threads calling at once cannot build two chains. Only the first call's
     * context is used; contexts passed later are ignored.
     */
    public static synchronized PushIntentDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new PushIntentDispatcher(context);
        }
        return instance;
    }

    public PendingIntentQueue getPendingIntentQueue() {
        return pendingIntentQueue;
    }

    public NotificationDisplayer getNotificationDisplayer() {
        return notificationDisplayer;
    }

    // the app's receiver of push events
    public void setHandlerCallback(HandlerCallback callback) {
        this.appCallback = callback;
    }

    // the first handler that takes the intent handles it; false when none takes it
    public boolean dispatch(Intent intent) {
        // For example, if only the fourth handler accepts, the first three are asked and skipped,
        // and the fourth handler's handleIntent result is returned.
        for (MessageHandler handler : handlers) {
            if (handler.canHandle(intent)) {
                DebugLogger.i(StringDecoder.decodeString("").intern(), handler.getClass().getSimpleName());
                // Later handlers are not asked, even when handleIntent returns false.
                return handler.handleIntent(intent);
            }
        }
        // No handler accepted the intent, so it is logged as an error and dropped.
        DebugLogger.e(StringDecoder.decodeString("").intern(), String.valueOf(intent));
        return false;
    }

    /**
     * Logs the event name and value, then returns the current app callback, or null.
     */
    private HandlerCallback log(String event, Object value) {
        DebugLogger.i(StringDecoder.decodeString("").intern(), event + " " + value);
        return appCallback;
    }

    @Override
    public void onMessage(Context context, MzPushMessage message) {
        HandlerCallback callback = log("onMessage", message);
        // Using the local copy means the volatile field is read once, so a callback cleared on
        // another thread between the check and the call cannot cause a null dereference.
        if (callback != null) {
            callback.onMessage(context, message);
        }
    }

    @Override
    public void onMessage(Context context, String message) {
        HandlerCallback callback = log("onMessage", message);
        if (callback != null) {
            callback.onMessage(context, message);
        }
    }

    @Override
    public void onMessageWithParams(Context context, String message, String params) {
        // Only params is logged; the message text goes to the callback but not to the log.
        HandlerCallback callback = log("onMessageWithParams", params);
        if (callback != null) {
            callback.onMessageWithParams(context, message, params);
        }
    }

    @Override
    public void onMessageIntent(Context context, Intent intent) {
        // The intent is forwarded as the same reference, extras included.
        HandlerCallback callback = log("onMessageIntent", intent);
        if (callback != null) {
            callback.onMessageIntent(context, intent);
        }
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        HandlerCallback callback = log("onNotificationClicked", message);
        if (callback != null) {
            callback.onNotificationClicked(context, message);
        }
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        HandlerCallback callback = log("onNotificationArrived", message);
        if (callback != null) {
            callback.onNotificationArrived(context, message);
        }
    }

    @Override
    public void onStatusResult(Context context, boolean status) {
        // The log call boxes the boolean, which is printed as true or false.
        HandlerCallback callback = log("onStatusResult", status);
        if (callback != null) {
            callback.onStatusResult(context, status);
        }
    }

    @Override
    public void onTokenReceived(Context context, String token) {
        // The token is written to the debug log in full.
        HandlerCallback callback = log("onTokenReceived", token);
        if (callback != null) {
            callback.onTokenReceived(context, token);
        }
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        // Status objects reach the log through their toString.
        HandlerCallback callback = log("onRegisterStatus", status);
        if (callback != null) {
            callback.onRegisterStatus(context, status);
        }
    }

    @Override
    public void onUnRegister(Context context, UnRegisterStatus status) {
        HandlerCallback callback = log("onUnRegister", status);
        if (callback != null) {
            callback.onUnRegister(context, status);
        }
    }

    @Override
    public void onSwitchStatus(Context context, PushSwitchStatus status) {
        HandlerCallback callback = log("onSwitchStatus", status);
        if (callback != null) {
            callback.onSwitchStatus(context, status);
        }
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus status) {
        HandlerCallback callback = log("onSubTagsStatus", status);
        if (callback != null) {
            callback.onSubTagsStatus(context, status);
        }
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus status) {
        HandlerCallback callback = log("onSubAliasStatus", status);
        if (callback != null) {
            callback.onSubAliasStatus(context, status);
        }
    }

    @Override
    public void onStringStatus(Context context, String status) {
        HandlerCallback callback = log("onStringStatus", status);
        if (callback != null) {
            callback.onStringStatus(context, status);
        }
    }

    @Override
    public void configureBuilder(PushNotificationBuilder builder) {
        // The builder is handed to the app for changes; with no callback set, it is left unchanged
        // here.
        HandlerCallback callback = log("configureBuilder", builder);
        if (callback != null) {
            callback.configureBuilder(builder);
        }
    }
}
