/*
 * Checks an incoming pass-through command and queues its delivery to the app. It first sends a
 * ClientIdCommand with the message id, then checks the push switch and, when signature checking is
 * on, the signature. Each failure sends a MapCommand report with the message id and an optional
 * package value, then stops. A message that passes goes to PassThroughDeliveryTask on the
 * TaskExecutor.
 */
package com.vivo.push.d;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.PushClientManager;
import com.vivo.push.model.UnvarnishedMessage;

import android.content.Context;

import com.vivo.push.PushMessage;
import com.vivo.push.TaskExecutor;
import com.vivo.push.click.BaseNotifyHandler;
import com.vivo.push.command.ClientIdCommand;
import com.vivo.push.command.MapCommand;
import com.vivo.push.command.NotificationCommand;
import com.vivo.push.command.UnvarnishedMessageCommand;
import com.vivo.push.util.NotifyMessageConverter;
import com.vivo.push.util.PackageUtil;
import com.vivo.push.util.PushLogger;
import com.vivo.push.util.StatisticsUtil;

import java.util.HashMap;

/**
 * 透传消息处理任务
 */

final class PassThroughMessageHandler extends BaseNotifyHandler {
    PassThroughMessageHandler(PushMessage pushMessage) {
        super(pushMessage);
    }

    @Override
    protected final void handleCommand(PushMessage pushMessage) {
        // The message must be a non-null UnvarnishedMessageCommand; any other type fails at this
        // cast, and null fails at the next call.
        UnvarnishedMessageCommand umcCommand = (UnvarnishedMessageCommand) pushMessage;

        // Unlike the notification path, this command is sent before any check, so it goes out even
        // for messages that are later dropped.
        ClientIdCommand clientIdCommand = new ClientIdCommand(String.valueOf(umcCommand.getMessageId()));
        PushClientManager.getInstance().sendCommand(clientIdCommand);

        final String infoKey = StringDecoder.decodeString("").intern();
        final String idKey = StringDecoder.decodeString("").intern();
        final String logTag = StringDecoder.decodeString("").intern();

        boolean enablePush = ClientConfigManagerImpl.getInstance(context).isEnablePush();
        // When push is off, the message is logged, report 1020 is sent and the message is dropped.
        if(!enablePush) {
            PushLogger.debug(logTag, StringDecoder.decodeString("").intern() + pushMessage.toString() +
                    StringDecoder.decodeString("").intern());
            MapCommand reportCommand = new MapCommand(1020L);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(umcCommand.getMessageId()));

            String packageName = context.getPackageName();
            String ransaction = PackageUtil.getPackageValue(context, packageName);
            // The package value is included only when it is not empty.
            if (!TextUtils.isEmpty(ransaction)) {
                params.put(infoKey, ransaction);
            }

            reportCommand.setParams(params);
            PushClientManager.getInstance().sendCommand(reportCommand);
            return;
        }

        // When signature checking is on, the message JSON must verify against its signature using
        // the package's sign key; a failure sends report 1021.
        if(PushClientManager.getInstance().isSignCheckEnabled()) {
            if(!this.verifySign(PackageUtil.getSignKey(context), umcCommand.getMessageJson(),
                    umcCommand.getSign())) {
                MapCommand reportCommand = new MapCommand(1021L);
                HashMap<String, String> params = new HashMap<>();
                params.put(idKey, String.valueOf(umcCommand.getMessageId()));

                String packageName = context.getPackageName();
                String ransaction = PackageUtil.getPackageValue(context, packageName);
                if (!TextUtils.isEmpty(ransaction)) {
                    params.put(infoKey, ransaction);
                }

                reportCommand.setParams(params);
                PushClientManager.getInstance().sendCommand(reportCommand);
                return;
            }
        }

        UnvarnishedMessage message = umcCommand.getMessage();
        // A missing message is only logged, and no report is sent.
        if(message != null) {
            int targetType = message.getTargetType();
            final String targetContent = message.getTragetContent();
            PushLogger.debug(logTag, StringDecoder.decodeString("").intern() + targetType +
                    StringDecoder.decodeString("").intern() + targetContent);
            // Delivery runs on the executor, and this method returns right after the task is
            // queued.
            TaskExecutor.execute(new PassThroughDeliveryTask(this, message));
        } else {
            PushLogger.error(logTag, "");
        }
    }
}
