/*
 * Each API call packs its arguments into a Bundle under decoded key names, adds the command name
 * under COMMAND_KEY and starts PushService with those extras. Calls return at once and report no
 * outcome. initialize starts the service even when the manifest check fails, and logs the error
 * instead.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.sink.LogServiceConnection;
import com.igexin.push.util.NetworkUtils;

/** The SDK's entry for the app: starts the push service and sends the API commands to it. */
public class PushManager {
    /** Extra that names an API command (PushCommandHandler.dispatchCommand reads it under the same key). */
    static final String COMMAND_KEY = StringDecoder.decodeString("").intern();
    /**
     * The single instance holds no state; every method works from its arguments.
     */
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used; the version is a decoded constant.
     */
    public String getVersion(Context context) {
        return StringDecoder.decodeString("").intern();
    }

    /** The app's logger gets the SDK's log lines, also those of the push service. */
    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        LogServiceConnection.getInstance().init(context, logger);
    }

    /** Checks the manifest (debug builds) and starts the push service. */
    public void initialize(Context context) {
        try {
            NetworkUtils.checkManifest(context);
        } catch (GetuiPushException e) {
            android.util.Log.e(StringDecoder.decodeString("").intern(), String.valueOf(e.getMessage()));
        }
        context.startService(new Intent(context, PushService.class));
    }

    /**
     * On Android 8 and later, startService can throw IllegalStateException while the app is in the
     * background, so these commands need the app in the foreground.
     */
    private void command(Context context, String command, Bundle args) {
        // The command name is set after the caller's values, so a same-named argument key would be
        // overwritten by it.
        args.putString(COMMAND_KEY, command);
        context.startService(new Intent(context, PushService.class).putExtras(args));
    }

    public void bindAlias(Context context, String alias, String sn) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decodeString("").intern(), alias);
        args.putString(StringDecoder.decodeString("").intern(), sn);
        command(context, StringDecoder.decodeString("").intern(), args);
    }

    public void unBindAlias(Context context, String alias, boolean isSelf, String sn) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decodeString("").intern(), alias);
        // isSelf is sent as a boolean extra, the only non-string argument of unBindAlias.
        args.putBoolean(StringDecoder.decodeString("").intern(), isSelf);
        args.putString(StringDecoder.decodeString("").intern(), sn);
        command(context, StringDecoder.decodeString("").intern(), args);
    }

    public void setTag(Context context, String tags, String sn) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decodeString("").intern(), tags);
        args.putString(StringDecoder.decodeString("").intern(), sn);
        command(context, StringDecoder.decodeString("").intern(), args);
    }

    public void turnOffPush(Context context) {
        // The Bundle carries only the command name.
        command(context, StringDecoder.decodeString("").intern(), new Bundle());
    }

    public void sendMessage(Context context, String taskId, byte[] data) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decodeString("").intern(), taskId);
        // The byte array travels inside the Intent, so a large one can exceed the binder
        // transaction limit and make startService fail.
        args.putByteArray(StringDecoder.decodeString("").intern(), data);
        command(context, StringDecoder.decodeString("").intern(), args);
    }
}
