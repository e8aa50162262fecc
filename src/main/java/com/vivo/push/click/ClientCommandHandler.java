/*
 * Checks a push client command and forwards it to the push service. It returns early when there is
 * no context or message, runs checks or setup chosen by the numeric command code, and then needs a
 * cached push state whose id goes with the command to ServiceSender. For codes 2002 to 2005, a bad
 * state or a non-zero error code is reported to PushClientManager under the command's alias, and
 * nothing is sent. When the cached state is invalid, 1004 is reported and a HeartbeatCommand is
 * sent in place of the original message.
 */
package com.vivo.push.click;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.PushClientManager;
import com.vivo.push.ContextHandler;
import com.vivo.push.PushMessage;
import com.vivo.push.command.AppCommand;
import com.vivo.push.command.FlagCommand;
import com.vivo.push.command.HeartbeatCommand;
import com.vivo.push.model.PushState;
import com.vivo.push.dispatch.ServiceSender;
import com.vivo.push.util.ConfigUtil;
import com.vivo.push.util.PushLogger;
import com.vivo.push.util.ResultCodeUtil;
import com.vivo.push.util.StorageHelper;

final class ClientCommandHandler extends ContextHandler {

    ClientCommandHandler(PushMessage msg) {
        super(msg);
    }

    @Override
    protected final void handleCommand(PushMessage msg) {
        // The context comes from ContextHandler; without it nothing can be read or sent, so the
        // message is only logged.
        Context context = this.context;
        String TAG = StringDecoder.decodeString("").intern();
        String TAG_HB = StringDecoder.decodeString("").intern();
        if (context == null) {
            PushLogger.d(TAG_HB,
                    TAG + msg + StringDecoder.decodeString("").intern());
            return;
        }
        if (msg == null) {
            PushLogger.d(TAG_HB, StringDecoder.decodeString("").intern());
            return;
        }
        // The same state object is used by the switch checks and by the sending step below.
        PushState cacheState = ConfigUtil.getPushState(context);
        String regId;
        switch (msg.getCommand()) {

            case 2002:
            case 2003:
            case 2004:
            case 2005:
                // These codes are cast to AppCommand; a missing or invalid state reports 1005 to
                // the alias, and a non-zero code from ResultCodeUtil is reported as is, and both
                // stop before sending.
                if (cacheState == null || cacheState.isInvalid()) {
                    PushClientManager.getInstance().onCommandResult(((AppCommand) msg).getAlias(), 1005);
                    return;
                } else {
                    int error = ResultCodeUtil.getErrorCode((AppCommand) msg);
                    if (error != 0) {
                        PushClientManager.getInstance().onCommandResult(((AppCommand) msg).getAlias(), error);
                        return;
                    }
                }
                break;

            case 2009:
                // When the config turns debug on, two storage areas are cleared, and push config
                // is also cleared if push is disabled; either way the command then goes on to the
                // sending step.
                PushLogger.setDebug(ClientConfigManagerImpl.getInstance(context)
                        .isDebug());
                if (PushLogger.isDebug()) {
                    PushClientManager.getInstance().onDebugEnabled();
                    StorageHelper storageHelper = new StorageHelper();
                    storageHelper.init(context,
                            StringDecoder.decodeString("").intern());
                    storageHelper.clear();
                    StorageHelper storageHelper1 = new StorageHelper();
                    storageHelper1.init(context,
                            StringDecoder.decodeString("").intern());
                    storageHelper1.clear();
                    if (!PushClientManager.getInstance().isPushEnabled()) {
                        ClientConfigManagerImpl.getInstance(context).clearPush();
                        break;
                    }
                }
                break;

            case 2011:
                // The FlagCommand's value is passed to the config check that decides the new debug
                // setting.
                PushLogger.setDebug(ClientConfigManagerImpl.getInstance(context)
                        .isDebug(((FlagCommand) msg).getValue()));
                break;

            default:
                break;
        }
        // Every command that passes the switch reaches here; without a cached state there is no id
        // to send with, so the command is dropped after logging.
        if (cacheState == null) {
            PushLogger.d(TAG_HB,
                    TAG + msg + StringDecoder.decodeString("").intern());
            return;
        }
        regId = cacheState.getId();
        if (cacheState.isInvalid()) {
            int sendResultCode = 1004;

            // The report is wrapped so that any exception thrown here, for example by the
            // AppCommand cast, still lets the heartbeat below be sent.
            try {
                PushClientManager.getInstance().onCommandResult(((AppCommand) msg).getAlias(), sendResultCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From here on msg is the heartbeat, so the invalid-state path sends it with the
            // cached id instead of the incoming command.
            msg = new HeartbeatCommand();
            PushLogger.d(TAG_HB,
                    TAG + msg + StringDecoder.decodeString("").intern());
        }
        ServiceSender.sendCommand(context, regId, msg);
    }
}
