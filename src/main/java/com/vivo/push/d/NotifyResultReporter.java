/*
 * Receives the outcome of showing a notification and turns it into a statistics report for the
 * message held by the owning NotifyShowTask. A shown notification is reported under code 6, but
 * only when the push service version allows it. A failure is always reported under code 2122, with
 * the message id and the package value when that value is not empty.
 */
package com.vivo.push.d;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;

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

/** Reports to the push service whether a notification was shown. */
final class NotifyResultReporter implements NotifyMessageHandler.ShowCallback {
    final NotifyShowTask showTask;
    NotifyResultReporter(NotifyShowTask showTask) {
        this.showTask = showTask;
    }

    public final void onShown() {
        long level = PushClientManager.getInstance().getServiceVersion();
        // Versions below 1400 are only logged, except 1340, which still reports; for example, 1339
        // logs while 1340 and 1400 both report.
        if(level < 1400 && level != 1340) {
            String prefix = StringDecoder.decodeString("").intern();
            PushLogger.debug(StringDecoder.decodeString("")
                    .intern(), prefix + level);
        } else {
            HashMap<String, String> params = new HashMap<>();

            String key = StringDecoder.decodeString("").intern();
            // This same value is put into the params again further down, after the id and package
            // entries.
            String value = StringDecoder.decodeString("").intern();
            params.put(key, value);

            // The message id comes from the command held by the show task.
            long id = this.showTask.command.getMessageId();
            key = StringDecoder.decodeString("").intern();
            params.put(key, String.valueOf(id));

            Context context = this.showTask.handler.getContext();
            String packageName = this.showTask.handler.getContext().getPackageName();
            String info = PackageUtil.getPackageValue(context, packageName);
            // An empty package value is left out instead of being sent blank.
            if(!TextUtils.isEmpty(info)) {
                key = StringDecoder.decodeString("").intern();
                params.put(key, info);
            }

            key = StringDecoder.decodeString("").intern();
            params.put(key, value);

            key = StringDecoder.decodeString("").intern();
            params.put(key, value);

            // Report 6 goes through the StatisticsUtil overload that takes only params, not
            // through a MapCommand.
            StatisticsUtil.report(6L, params);
        }
    }

    public final void onShowFailed() {
        HashMap<String, String> params = new HashMap<>();

        String key = StringDecoder.decodeString("").intern();
        long id = this.showTask.command.getMessageId();
        params.put(key, String.valueOf(id));

        Context context = this.showTask.handler.getContext();
        String packageName = this.showTask.handler.getContext().getPackageName();
        String info = PackageUtil.getPackageValue(context, packageName);
        if(!TextUtils.isEmpty(info)) {
            key = StringDecoder.decodeString("").intern();
            params.put(key, info);
        }

        // A failure is reported whatever the service version is.
        StatisticsUtil.report(2122L, params);
    }

}
