/*
 * Removes a shown notification by id when a revoke command arrives, with an optional signature
 * check first. When verification is switched off, or the signature over the id string matches the
 * app's sign key, NotifyAdapterUtil removes the notification. Success logs client info and reports
 * statistic 1031 for the id, and failure logs an error. When verification fails, a MapCommand with
 * code 1021 is sent through PushClientManager, carrying the command type and, if present, the app
 * info.
 */
package com.vivo.push.click;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.command.LongIdCommand;
import com.vivo.push.command.MapCommand;
import com.vivo.push.util.NotifyAdapterUtil;
import com.vivo.push.util.PackageUtil;
import com.vivo.push.util.PushLogger;
import com.vivo.push.util.StatisticsUtil;

import java.util.HashMap;

final class RevokeNotifyHandler extends BaseNotifyHandler {

    RevokeNotifyHandler(PushMessage command) {
        super(command);
    }

    @Override
    protected final void handleCommand(PushMessage command) {
        LongIdCommand longIdCommand = (LongIdCommand) command;
        boolean isVerifySignureSwitch = PushClientManager.getInstance().isVerifySignEnabled();
        String TAG = StringDecoder.decodeString("").intern();
        // Because of short-circuiting, verifySign only runs when the verification switch is on.
        if (!isVerifySignureSwitch || verifySign(PackageUtil.getSignKey(context), longIdCommand.getIdString(),
                longIdCommand.getSign())) {
            boolean result = NotifyAdapterUtil.repealNotifyById(context, longIdCommand.getId());
            PushLogger.d(TAG,
                    StringDecoder.decodeString("").intern() + longIdCommand.getId()
                    + StringDecoder.decodeString("").intern() + result);
            if (result) {
                PushLogger.logClientInfo(context,
                        StringDecoder.decodeString("").intern() + longIdCommand.getId());
                StatisticsUtil.report(context, longIdCommand.getId(), 1031L);
                // Returning here skips the failure logging below, so each revoke logs either
                // success or failure, never both.
                return;
            }
            PushLogger.d(TAG,
                    StringDecoder.decodeString("").intern() + longIdCommand.getId());
            PushLogger.logClientError(context,
                    StringDecoder.decodeString("").intern() + longIdCommand.getId());
            return;
        }
        // Signature check failed: report it instead of revoking
        PushLogger.d(TAG, StringDecoder.decodeString("").intern());
        MapCommand mapCommand = new MapCommand(1021L);
        HashMap<String, String> params = new HashMap();
        // The params map holds strings, so the numeric type is converted before it is stored.
        String type = String.valueOf(longIdCommand.getType());
        params.put(StringDecoder.decodeString("").intern(), type);
        String packageName = PackageUtil.getAppInfo(context, context.getPackageName());
        // The app-info entry is left out when getAppInfo gives null or an empty string; the type
        // entry is always sent.
        if (!TextUtils.isEmpty(packageName)) {
            params.put(StringDecoder.decodeString("").intern(), packageName);
        }
        mapCommand.setParams(params);
        PushClientManager.getInstance().sendCommand(mapCommand);
    }
}
