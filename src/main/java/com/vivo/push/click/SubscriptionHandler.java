/*
 * Applies the result of a subscription change for topics and aliases. Each entry in the two lists
 * carries a prefix that marks it as subscribe or unsubscribe; entries are sorted into four lists
 * with the prefix stripped, and entries with neither prefix are dropped. Subscribed topics are
 * added to PushClientManager and unsubscribed ones removed, a result is reported under the
 * command's string value, and a SubscribeResultTask or UnsubscribeResultTask is queued on
 * TaskExecutor with the sorted lists.
 */
package com.vivo.push.click;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.TaskExecutor;
import com.vivo.push.command.StringListCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SubscriptionHandler extends BaseNotifyHandler {

    SubscriptionHandler(PushMessage message) {
        super(message);
    }

    @Override
    protected final void handleCommand(PushMessage command) {
        StringListCommand sSAppIdCommand = (StringListCommand) command;
        List<String> topics = sSAppIdCommand.getFirstList();
        List<String> aliases = sSAppIdCommand.getSecondList();
        List<String> toppic_sub = new ArrayList();
        List<String> toppic_unsub = new ArrayList();
        List<String> aliases_sub = new ArrayList();
        List<String> aliases_unsub = new ArrayList();
        int resultCode = sSAppIdCommand.getIntValue();
        String topic = sSAppIdCommand.getStringValue();
        final String TAG_SUB = StringDecoder.decodeString("").intern();
        final String TAG_UNSUB = StringDecoder.decodeString("").intern();
        // Sort prefixed entries into subscribe and unsubscribe lists, stripping the prefix
        if (topics != null) {
            Iterator iterator = topics.iterator();
            while (iterator.hasNext()) {
                String tmp = (String) iterator.next();
                // The unsubscribe prefix is tested first, so an entry that starts with both
                // prefixes goes only to the unsubscribe list; String.replace strips every copy of
                // the prefix, not just the leading one.
                if (tmp.startsWith(TAG_UNSUB)) {
                    toppic_unsub.add(tmp.replace(TAG_UNSUB, ""));
                } else if (tmp.startsWith(TAG_SUB)) {
                    toppic_sub.add(tmp.replace(TAG_SUB, ""));
                }
            }
        }
        if (aliases != null) {
            Iterator iterator = aliases.iterator();
            while (iterator.hasNext()) {
                String tmp = (String) iterator.next();
                if (tmp.startsWith(TAG_UNSUB)) {
                    aliases_unsub.add(tmp.replace(TAG_UNSUB, ""));
                } else if (tmp.startsWith(TAG_SUB)) {
                    aliases_sub.add(tmp.replace(TAG_SUB, ""));
                }
            }
        }
        // This block runs only when at least one topic or alias was subscribed; otherwise nothing
        // is reported and no task is queued for subscriptions.
        if (toppic_sub.size() > 0 || aliases_sub.size() > 0) {
            if (toppic_sub.size() > 0) {
                PushClientManager.getInstance().addSubscribedTopics(toppic_sub);
            }
            int aliasesSubResultCode;
            // If any alias was subscribed, 10000 is reported instead of the command's code; with
            // only topics, the command's own code is passed through.
            if (aliases_sub.size() > 0) {
                aliasesSubResultCode = 10000;
            } else {
                aliasesSubResultCode = resultCode;
            }
            PushClientManager.getInstance().onCommandResult(sSAppIdCommand.getStringValue(), aliasesSubResultCode);
            TaskExecutor.execute(new SubscribeResultTask(this, resultCode, toppic_sub, aliases_sub, topic));
        }
        // Both blocks can run for one command, giving two result reports and two queued tasks.
        if (toppic_unsub.size() > 0 || aliases_unsub.size() > 0) {
            if (toppic_unsub.size() > 0) {
                // Topics are removed one at a time; alias unsubscriptions change no local state
                // here and are only passed to the task.
                for (String unsubscribed : toppic_unsub) {
                    PushClientManager.getInstance().removeSubscribedTopic(unsubscribed);
                }
            }
            PushClientManager.getInstance().onCommandResult(sSAppIdCommand.getStringValue(), resultCode);
            // The task gets this handler and the original result code, even when the subscribe
            // block above reported 10000.
            TaskExecutor.execute(new UnsubscribeResultTask(this, resultCode, toppic_unsub, aliases_unsub, topic));
        }
    }
}
