/*
 * Keeps one connection for each action in a static map. The constructor binds to the service for
 * that action in the push service package named by ConfigUtil. messenger stays null until
 * onServiceConnected runs, so send returns false before that, after a disconnect and after a
 * failed send.
 */
package com.vivo.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.vivo.push.util.ConfigUtil;
import com.vivo.push.util.PushLogger;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashMap;

/** A client bound to the push service app's service for one action; commands go over its Messenger once bound. */
public final class PushServiceConnection implements ServiceConnection {
    /**
     * Read and written only inside the synchronized create method.
     */
    private static final HashMap<String, PushServiceConnection> CLIENTS = new HashMap<>();
    private volatile Messenger messenger;
    private volatile boolean bound;

    private PushServiceConnection(Context context, String action) {
        String servicePackage = ConfigUtil.getPushServicePackage(context);
        // With no service package, no bind is made and bound stays false, so the next create call
        // builds a new client.
        if (TextUtils.isEmpty(servicePackage)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(servicePackage);
        try {
            bound = context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PushLogger.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
        }
    }

    public static synchronized PushServiceConnection create(Context context, String action) {
        PushServiceConnection client = CLIENTS.get(action);
        // An existing client is reused only when its bindService call returned true; it may still
        // have no messenger while the bind completes.
        if (client == null || !client.bound) {
            client = new PushServiceConnection(context, action);
            CLIENTS.put(action, client);
        }
        return client;
    }

    public boolean isConnected() {
        return messenger != null;
    }

    public boolean send(Bundle data) {
        Messenger target = messenger;
        if (target == null) {
            return false;
        }
        // Each send takes a Message from the pool and attaches the given Bundle as its data.
        Message message = Message.obtain();
        message.setData(data);
        try {
            target.send(message);
            return true;
        } catch (Exception e) {
            // A failed send clears the messenger, but bound stays true, so create keeps returning
            // this same instance.
            messenger = null;
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        messenger = service == null ? null : new Messenger(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        messenger = null;
    }
}
