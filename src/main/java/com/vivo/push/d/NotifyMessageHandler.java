/*
 * Checks an incoming notification command before it is shown. It first checks that the app's
 * package is enabled, sends a ClientIdCommand with the message id, then checks the push switch,
 * the signature when signature checking is on, and whether a notification item is present. Each
 * failed check sends or records a report with a numeric code, the message id and, when available,
 * a package value, then stops. A message that passes every check goes to NotifyShowTask on the
 * TaskExecutor, which runs the app callback and shows the notification.
 */
package com.vivo.push.d;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.PushClientManager;
import com.vivo.push.model.InsideNotificationItem;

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
 * 通知栏消息处理任务
 */
public final class NotifyMessageHandler extends BaseNotifyHandler {
    public interface ShowCallback {
        void onShown();

        void onShowFailed();
    }

    NotifyMessageHandler(PushMessage pushMessage) {
        super(pushMessage);
    }

    @Override
    protected final void handleCommand(PushMessage pushMessage) {
        String logTag = StringDecoder.decodeString("").intern();
        // A null message is only logged; nothing is reported because there is no id to report.
        if(pushMessage == null) {
            PushLogger.error(logTag, "");
            return;
        }

        // The push switch is read here but acted on only after the ClientIdCommand is sent, so
        // that command still goes out when push is off.
        boolean enablePush = ClientConfigManagerImpl.getInstance(context).isEnablePush();
        // The cast needs a NotificationCommand; any other PushMessage type throws
        // ClassCastException here.
        NotificationCommand notificationCommand = (NotificationCommand) pushMessage;
        boolean allowed = com.vivo.push.util.PackageStateUtil.isEnabled(context, context.getPackageName());
        final String infoKey = StringDecoder.decodeString("").intern();
        final String idKey = StringDecoder.decodeString("").intern();
        // A disabled package gets report 2101 and returns before the ClientIdCommand is sent, so
        // that command never goes out in this case.
        if(!allowed) {
            MapCommand reportCommand = new MapCommand(2101L);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(notificationCommand.getMessageId()));

            String packageName = context.getPackageName();
            String ransaction = PackageUtil.getPackageValue(context, packageName);
            // The package value is added only when it is not empty, so the report may carry only
            // the id.
            if (!TextUtils.isEmpty(ransaction)) {
                params.put(infoKey, ransaction);
            }

            reportCommand.setParams(params);
            PushClientManager.getInstance().sendCommand(reportCommand);
            return;
        }

        ClientIdCommand clientIdCommand = new ClientIdCommand(String.valueOf(notificationCommand.getMessageId()));
        PushClientManager.getInstance().sendCommand(clientIdCommand);
        PushLogger.debug(logTag, StringDecoder.decodeString("").intern()
                + context.getPackageName() + StringDecoder.decodeString(
                "").intern() + enablePush);

        // When push is switched off in the client config, report 1020 is sent and the message is
        // dropped.
        if(!enablePush) {
            MapCommand reportCommand = new MapCommand(1020L);
            HashMap<String, String> params = new HashMap<>();
            params.put(idKey, String.valueOf(notificationCommand.getMessageId()));

            String packageName = context.getPackageName();
            String ransaction = PackageUtil.getPackageValue(context, packageName);
            if (!TextUtils.isEmpty(ransaction)) {
                params.put(infoKey, ransaction);
            }

            reportCommand.setParams(params);
            PushClientManager.getInstance().sendCommand(reportCommand);
            return;
        }

        // Signature checking is optional. When it is on, the command's JSON must verify against
        // its signature using the package's sign key; otherwise report 1021 is sent and the
        // message is dropped.
        if(PushClientManager.getInstance().isSignCheckEnabled()) {
            if(!this.verifySign(PackageUtil.getSignKey(context), notificationCommand.getJson(), notificationCommand.getSign())) {
                MapCommand reportCommand = new MapCommand(1021L);
                HashMap<String, String> params = new HashMap<>();
                params.put(idKey, String.valueOf(notificationCommand.getMessageId()));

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

        InsideNotificationItem item = notificationCommand.getItem();
        // Without an item there is nothing to show, so the failure is logged and recorded through
        // StatisticsUtil with code 1027 instead of being sent as a MapCommand.
        if(item == null) {
            PushLogger.error(logTag, StringDecoder.decodeString("").intern());
            PushLogger.logClientInfo(context, StringDecoder.decodeString("").intern() + notificationCommand.getMessageId());
            StatisticsUtil.report(context, notificationCommand.getMessageId(), 1027L);
            return;
        }

        int targetType = item.getTargetType();
        String targetContent = item.getTragetContent();
        PushLogger.debug(logTag, StringDecoder.decodeString("").intern() +
                targetType + StringDecoder.decodeString("").intern() + targetContent);
        // The notification is shown on another thread; this method returns as soon as the task is
        // queued.
        TaskExecutor.execute(new NotifyShowTask(this, item, notificationCommand));
    }
}
