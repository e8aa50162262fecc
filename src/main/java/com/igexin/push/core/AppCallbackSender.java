package com.igexin.push.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.util.AppInfoHelper;
import com.igexin.sdk.GTIntentService;

/**
 * Results and state changes for the app: each is a Bundle with an action code and its values, given to the app's
 * GTIntentService subclass (or broadcast to the app's package when it has none). Its keys and action are the hidden
 * names the SDK's own callbacks use (FeedbackHandler), so both sides meet.
 */
public final class AppCallbackSender {

    public static final String ACTION = StringDecoder.decodeString("").intern();
    public static final String KEY_ACTION = StringDecoder.decodeString("").intern();
    public static final int CODE_ONLINE_STATE = 10007;
    public static final int CODE_CLIENT_ID = 10002;
    public static final int CODE_BIND_ALIAS = 10010;
    public static final int CODE_UNBIND_ALIAS = 10011;
    public static final int CODE_SET_TAG = 10009;
    public static final int CODE_COMMAND = 10006;

    private static final AppCallbackSender INSTANCE = new AppCallbackSender();

    private AppCallbackSender() {
    }

    public static AppCallbackSender getInstance() {
        return INSTANCE;
    }

    public static Intent createBroadcastIntent() {
        Intent intent = new Intent(ACTION);
        Context ctx = PushConfig.context;
        if (ctx != null) {
            intent.setPackage(ctx.getPackageName());
        }
        return intent;
    }

    /** Hands the bundle to the app's GTIntentService subclass when it declares one, else broadcasts it to the app. */
    public void sendMessage(Bundle bundle) {
        Context ctx = PushConfig.context;
        if (ctx == null) {
            return;
        }
        Pair<ServiceInfo, Class> service = AppInfoHelper.findServiceInfo(ctx, GTIntentService.class);
        if (service != null && service.first != null) {
            try {
                ctx.startService(new Intent().setClassName(ctx, service.first.name).putExtras(bundle));
                return;
            } catch (Exception e) {
                // not startable now: fall back to the broadcast
            }
        }
        Intent intent = createBroadcastIntent();
        intent.putExtras(bundle);
        ctx.sendBroadcast(intent);
    }

    private void send(int code, String k1, String v1, String k2, String v2) {
        Bundle b = new Bundle();
        b.putInt(KEY_ACTION, code);
        if (k1 != null) {
            b.putString(k1, v1);
        }
        if (k2 != null) {
            b.putString(k2, v2);
        }
        sendMessage(b);
    }

    public void bind(String alias, String sn) {
        send(CODE_BIND_ALIAS, StringDecoder.decodeString("").intern(), alias, StringDecoder.decodeString("").intern(), sn);
    }

    public void unbind(String alias, String sn) {
        send(CODE_UNBIND_ALIAS, StringDecoder.decodeString("").intern(), alias, StringDecoder.decodeString("").intern(), sn);
    }

    public void onFirstLogin() {
        send(CODE_CLIENT_ID, StringDecoder.decodeString("").intern(), PushConfig.cid, StringDecoder.decodeString("").intern(), "true");
    }

    public void onLogin() {
        send(CODE_CLIENT_ID, StringDecoder.decodeString("").intern(), PushConfig.cid, null, null);
    }

    public void notifyOnline() {
        send(CODE_ONLINE_STATE, StringDecoder.decodeString("").intern(), "true", null, null);
    }

    public void notifyOffline() {
        send(CODE_ONLINE_STATE, StringDecoder.decodeString("").intern(), "false", null, null);
    }

    public void onLoggedOut() {
        notifyOffline();
    }

    public void onBindAliasResult(String sn, String code) {
        send(CODE_BIND_ALIAS, StringDecoder.decodeString("").intern(), sn, StringDecoder.decodeString("").intern(), code);
    }

    public void onUnbindAliasResult(String sn, String code) {
        send(CODE_UNBIND_ALIAS, StringDecoder.decodeString("").intern(), sn, StringDecoder.decodeString("").intern(), code);
    }

    public void onTagResult(String sn, String code) {
        send(CODE_SET_TAG, StringDecoder.decodeString("").intern(), sn, StringDecoder.decodeString("").intern(), code);
    }

    /** A message action for the app: task id, message id, action id and its data. */
    public void dispatch(String taskId, String messageId, String actionId, String data) {
        Bundle b = new Bundle();
        b.putInt(KEY_ACTION, CODE_COMMAND);
        b.putString(StringDecoder.decodeString("").intern(), taskId);
        b.putString(StringDecoder.decodeString("").intern(), messageId);
        b.putString(StringDecoder.decodeString("").intern(), actionId);
        b.putString(StringDecoder.decodeString("").intern(), data);
        sendMessage(b);
    }
}
