package com.igexin.push.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Pair;

import com.igexin.push.util.AppInfoHelper;
import com.igexin.sdk.GTIntentService;

/**
 * Results and state changes for the app: each is a Bundle with an action code and its values, given to the app's
 * GTIntentService subclass (or broadcast to the app's package when it has none).
 */
public final class PushManager2 {

    public static final String ACTION = "com.igexin.sdk.action.push";
    public static final String KEY_ACTION = "action";
    public static final int CODE_ONLINE_STATE = 10007;
    public static final int CODE_CLIENT_ID = 10002;
    public static final int CODE_BIND_ALIAS = 10010;
    public static final int CODE_UNBIND_ALIAS = 10011;
    public static final int CODE_SET_TAG = 10009;
    public static final int CODE_COMMAND = 10006;

    private static final PushManager2 INSTANCE = new PushManager2();

    private PushManager2() {
    }

    public static PushManager2 getInstance() {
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
        send(CODE_BIND_ALIAS, "alias", alias, "sn", sn);
    }

    public void unbind(String alias, String sn) {
        send(CODE_UNBIND_ALIAS, "alias", alias, "sn", sn);
    }

    public void onFirstLogin() {
        send(CODE_CLIENT_ID, "cid", PushConfig.cid, "first", "true");
    }

    public void onLogin() {
        send(CODE_CLIENT_ID, "cid", PushConfig.cid, null, null);
    }

    public void notifyOnline() {
        send(CODE_ONLINE_STATE, "online", "true", null, null);
    }

    public void notifyOffline() {
        send(CODE_ONLINE_STATE, "online", "false", null, null);
    }

    public void onLoggedOut() {
        notifyOffline();
    }

    public void onBindAliasResult(String sn, String code) {
        send(CODE_BIND_ALIAS, "sn", sn, "code", code);
    }

    public void onUnbindAliasResult(String sn, String code) {
        send(CODE_UNBIND_ALIAS, "sn", sn, "code", code);
    }

    public void onTagResult(String sn, String code) {
        send(CODE_SET_TAG, "sn", sn, "code", code);
    }

    /** A message action for the app: task id, message id, action id and its data. */
    public void dispatch(String taskId, String messageId, String actionId, String data) {
        Bundle b = new Bundle();
        b.putInt(KEY_ACTION, CODE_COMMAND);
        b.putString("taskid", taskId);
        b.putString("messageid", messageId);
        b.putString("actionid", actionId);
        b.putString("data", data);
        sendMessage(b);
    }
}
