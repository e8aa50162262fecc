package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.click.BaseNotifyHandler;
import com.vivo.push.click.CommandHandlerFactory;
import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.ConfigUtil;
import com.vivo.push.util.LocalCache;
import com.vivo.push.util.PrefsStore;
import com.vivo.push.util.PushLogger;

import java.util.List;
import java.util.Set;

/**
 * The app's side of the push SDK: sends commands to the push service, takes the commands it sends back
 * (through {@link com.vivo.push.sdk.PushMessageReceiver}), runs each command's handler and keeps the app's topics.
 */
public final class PushClientManager {
    private static final PushClientManager INSTANCE = new PushClientManager();
    private volatile Context context;
    private volatile PushMessageCallback callback;
    private volatile boolean signCheckEnabled = true;

    private PushClientManager() {
    }

    public static PushClientManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        PrefsStore.getInstance().init(this.context);
    }

    public void setCallback(PushMessageCallback callback) {
        this.callback = callback;
    }

    public PushMessageCallback getCallback() {
        return callback;
    }

    public boolean isSignCheckEnabled() {
        return signCheckEnabled;
    }

    public boolean isVerifySignEnabled() {
        return isSignCheckEnabled();
    }

    public void setSignCheckEnabled(boolean enabled) {
        signCheckEnabled = enabled;
    }

    /** Sends a command to the push service on the SDK's thread. */
    public void sendCommand(PushMessage message) {
        run(CommandHandlerFactory.createSender(message));
    }

    /** Takes a command the push service sent (the extras of its intent) and runs its handler. */
    public void onReceive(Context context, Intent intent) {
        if (this.context == null) {
            initialize(context);
        }
        Bundle extras = intent == null ? null : intent.getExtras();
        PushMessage message = PushMessage.fromBundle(extras);
        if (message == null || !handle(message)) {
            PushLogger.warn(PushLogger.TAG, String.valueOf(extras));
        }
    }

    /** Runs the handler of a command from the push service; false when its id has none. */
    public boolean handle(PushMessage message) {
        ContextHandler handler = CommandHandlerFactory.create(message);
        if (handler == null) {
            return false;
        }
        run(handler);
        return true;
    }

    private void run(ContextHandler handler) {
        handler.setContext(context);
        if (handler instanceof BaseNotifyHandler) {
            ((BaseNotifyHandler) handler).setCallback(callback);
        }
        TaskExecutor.execute(handler);
    }

    public Set<String> getSubscribedTopics() {
        return LocalCache.getInstance(context).getTopics();
    }

    public void addSubscribedTopics(List<String> topics) {
        LocalCache cache = LocalCache.getInstance(context);
        Set<String> stored = cache.getTopics();
        stored.addAll(topics);
        cache.setTopics(stored);
    }

    public void removeSubscribedTopic(String topic) {
        LocalCache cache = LocalCache.getInstance(context);
        Set<String> stored = cache.getTopics();
        stored.remove(topic);
        cache.setTopics(stored);
    }

    public void addTags(List<String> tags) {
        addSubscribedTopics(tags);
    }

    public void removeTags(List<String> tags) {
        LocalCache cache = LocalCache.getInstance(context);
        Set<String> stored = cache.getTopics();
        stored.removeAll(tags);
        cache.setTopics(stored);
    }

    /** Gives the app the result of the request with this id. */
    public void onCommandResult(String requestId, int code) {
        PushMessageCallback target = callback;
        if (target != null) {
            target.onCommandResult(context, requestId, code);
        }
    }

    public void updateResult(String requestId, int code) {
        onCommandResult(requestId, code);
    }

    public void onDebugEnabled() {
        PushLogger.debug(PushLogger.TAG, String.valueOf(ConfigUtil.getPushServicePackage(context)));
    }

    /** Push is on when the app's switch is on and a push service app is there to carry it. */
    public boolean isPushEnabled() {
        return ClientConfigManagerImpl.getInstance(context).isEnablePush()
                && ConfigUtil.getPushServicePackage(context) != null;
    }

    /** The push service app's version code; 0 when it is not installed. */
    public long getServiceVersion() {
        try {
            String pkg = ConfigUtil.getPushServicePackage(context);
            return pkg == null ? 0 : context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
