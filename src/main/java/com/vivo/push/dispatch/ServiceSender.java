/*
 * Delivers a push message or a command to a target package, either through an explicit intent or,
 * for commands, through a live PushServiceConnection. sendPushMessage chooses a service or
 * receiver target from ConfigUtil. When no service is supported, it first confirms with
 * hasReceiver that the target package can receive the action, then fills the intent and passes it
 * to startServiceOrBroadcast. sendCommand tries the connection first and builds an intent only
 * when that path is skipped or fails. startServiceOrBroadcast is the shared last step for both.
 */
package com.vivo.push.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushServiceConnection;
import com.vivo.push.PushMessage;
import com.vivo.push.crypto.ConfigManager;
import com.vivo.push.util.CipherUtil;
import com.vivo.push.util.CodecUtil;
import com.vivo.push.util.ConfigUtil;
import com.vivo.push.util.PushLogger;

import java.util.List;

public final class ServiceSender {
    /**
     * Starts the intent as a service, and falls back to a broadcast if startService throws.
     * Clearing the component still keeps any package the caller set, so the broadcast stays
     * limited to that package.
     */
    private static void startServiceOrBroadcast(Context context, Intent intent) throws Exception {
        String TAG = StringDecoder.decodeString("")
                .intern();
        // The null check sits outside the try, so the exception reaches the caller; both callers
        // catch and log it.
        if (context == null) {
            PushLogger.logError(TAG, StringDecoder.decodeString("")
                    .intern());
            throw new Exception(StringDecoder.decodeString("")
                    .intern());
        }
        try {
            context.startService(intent);
        } catch (Exception e) {
            PushLogger.logException(TAG, StringDecoder.decodeString("")
                    .intern(), e);
            // Fall back to a broadcast without an explicit component
            intent.setComponent(null);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Exceptions raised inside the try, including the deliberate one for an empty target package,
     * are logged rather than propagated, so a failed send returns silently.
     */
    public static void sendPushMessage(Context context, PushMessage pushMessage, String targetPackage) {
        String signSource = StringDecoder.decodeString("")
                .intern();
        String errorMessage = StringDecoder.decodeString("").intern();
        boolean withService;
        String receiverAction;
        Intent pushIntent;
        try {
            // This single flag picks both the action here and the component class set further
            // down, so the two always match the same delivery style.
            withService = ConfigUtil.isServiceSupported(context, targetPackage);
            if(withService)
                receiverAction = StringDecoder.decodeString("")
                        .intern();
            else
                receiverAction = StringDecoder.decodeString("")
                        .intern();
            // The check runs after the action is chosen but before any intent is built; throwing
            // lands in the outer catch, so nothing is sent.
            if (TextUtils.isEmpty(targetPackage)) {
                PushLogger.logToContext(context, errorMessage);
                throw new Exception(errorMessage);
            }
            // Check explicit intent which can be received by the target app
            if (withService || hasReceiver(context, receiverAction, targetPackage)) {
                // A message with no package name is stamped with the sending app's own package
                // before its extras are written.
                if (TextUtils.isEmpty(pushMessage.getPackageName())) {
                    pushMessage.setPackageName(context.getPackageName());
                }
                pushIntent = new Intent();
                pushIntent.setFlags(1048576);
                // An empty action is left unset rather than set to an empty string, so the intent
                // relies on its explicit class name alone.
                if (!TextUtils.isEmpty(receiverAction)) {
                    pushIntent.setAction(receiverAction);
                }
                pushIntent.setPackage(targetPackage);
                pushIntent.setClassName(targetPackage, withService ? StringDecoder.decodeString("")
                        .intern() : StringDecoder.decodeString("")
                        .intern());

                // add some info to Intent
                pushIntent.putExtra(StringDecoder.decodeString("")
                        .intern(), CipherUtil.getInstance(context)
                        .encrypt(signSource));
                pushMessage.writeMessageExtras(pushIntent);
                pushIntent.putExtra(StringDecoder.decodeString("")
                        .intern(), StringDecoder.decodeString("")
                        .intern());
                // The signature and encoded public key are added only on API 18 and above. Both
                // derive from the same signSource that was encrypted into the earlier extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    pushIntent.putExtra(StringDecoder.decodeString("")
                            .intern(), ConfigManager.getInstance(context)
                            .getSecurity()
                            .sign(signSource));
                    pushIntent.putExtra(StringDecoder.decodeString("")
                            .intern(),
                            CodecUtil.encode(ConfigManager.getInstance(context)
                                    .getSecurity()
                                    .getPublicKey()));
                }
                // If the target has neither service support nor a matching receiver, the method
                // ends here without sending; only hasReceiver's warning records it.
                startServiceOrBroadcast(context, pushIntent);
            }
        } catch (Exception e) {
            PushLogger.logException(StringDecoder.decodeString("")
                            .intern(),
                    StringDecoder.decodeString("")
                            .intern(),
                    e);
        }
    }

    /**
     * isNewClient selects both the connection key and, on the fallback path, the component class
     * name.
     */
    public static void sendCommand(Context context, String packageName, PushMessage pushMessage) {
        boolean isNewClient = pushMessage.isNewClient();
        PushServiceConnection pushClient = PushServiceConnection.create(context, isNewClient ? StringDecoder.decodeString("")
                .intern() : StringDecoder.decodeString("")
                .intern());
        // Connection state is read once up front; a connection that drops afterwards shows up only
        // as a failed send below.
        boolean isConnected = pushClient.isConnected();

        if (TextUtils.isEmpty(pushMessage.getPackageName())) {
            pushMessage.setPackageName(context.getPackageName());
        }
        String tag = StringDecoder.decodeString("")
                .intern();
        if (isConnected) {
            String currentPackage = context.getPackageName();
            final String excludedPackage = StringDecoder.decodeString("")
                    .intern();
            // For the excluded package, the connection path is skipped entirely and the command
            // always goes out as an intent.
            if (!excludedPackage.equals(currentPackage)) {
                // The command is attached to pushMessage before sending, so it stays set even when
                // send fails and the intent path runs.
                CommandMessage commandMessage = new CommandMessage(pushMessage.getPackageName(), packageName, new Bundle());
                pushMessage.setCommandMessage(commandMessage);
                // Only a successful send ends the method; a failure is logged and falls through to
                // the intent path.
                if (pushClient.send(commandMessage.getData())) {
                    return;
                }
                String errorMsg = StringDecoder.decodeString("")
                        .intern();
                PushLogger.logWarning(tag, errorMsg);
                PushLogger.logToContext(context, errorMsg);
            }
        }
        String action = StringDecoder.decodeString("")
                .intern();
        String className = isNewClient ? StringDecoder.decodeString("")
                .intern() : StringDecoder.decodeString("")
                .intern();
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.setClassName(packageName, className);
        // Command extras go on the intent here; the explicit package and class name were already
        // set just above.
        pushMessage.writeCommandExtras(intent);
        try {
            // A null context or any other failure in delivery is logged, not rethrown.
            startServiceOrBroadcast(context, intent);
        } catch (Exception e) {
            PushLogger.logException(tag,
                    StringDecoder.decodeString("")
                            .intern(),
                    e);
        }
    }

    /**
     * Returns true as soon as the package manager reports at least one matching receiver in the
     * target package. It returns false when no receiver matches, when the query returns null, or
     * when the query throws; each of these cases is logged as a warning, and the no-match case
     * includes the action and the package.
     */
    private static boolean hasReceiver(Context context, String action, String targetPackage) {
        String tag = StringDecoder.decodeString("")
                .intern();
        Intent intent = new Intent(action);
        intent.setPackage(targetPackage);
        try {
            List<ResolveInfo> receivers = context.getPackageManager()
                    .queryBroadcastReceivers(intent, 576);
            if (receivers != null && receivers.size() > 0) {
                return true;
            }
            PushLogger.logWarning(tag, StringDecoder.decodeString("")
                    .intern()
                    + action
                    + StringDecoder.decodeString("")
                    .intern() + targetPackage);
            return false;
        } catch (Exception e) {
            PushLogger.logWarning(tag, StringDecoder.decodeString("")
                    .intern());
            return false;
        }
    }
}
