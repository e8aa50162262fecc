/*
 * Splits the two string lists of a StringListCommand into items to set and items to cancel by
 * their prefix, and strips that prefix. Tag changes go to PushClientManager right away, and the
 * rest is handed to a background task. The set batch and the cancel batch are handled
 * independently, so one message can start both tasks.
 */
package com.vivo.push.click;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.TaskExecutor;
import com.vivo.push.command.StringListCommand;

import java.util.ArrayList;
import java.util.List;

final class TagSyncCommand extends BaseNotifyHandler {
	TagSyncCommand(PushMessage pushMessage) {
		super(pushMessage);
	}

	@Override
	protected final void handleCommand(PushMessage pushMessage) {
		StringListCommand stringListCommand = ((StringListCommand) pushMessage);
		List<String> commandsList = stringListCommand.getFirstList();
		List<String> aliasList = stringListCommand.getSecondList();

		List<String> tagList = new ArrayList();
		List<String> cancelTagList = new ArrayList();

		List<String> aliasList_1 = new ArrayList();
		List<String> aliasList_2 = new ArrayList();

		int requestId = stringListCommand.getIntValue();
		String uuid = stringListCommand.getStringValue();

		String setPrefix = StringDecoder.decodeString("").intern();
		String cancelPrefix = StringDecoder.decodeString("").intern();

		if (commandsList != null) {
			for (String commandItem : commandsList) {
				// The cancel prefix is tested first, so an item that starts with both prefixes
				// counts as a cancel. replace strips every occurrence of the prefix, not only the
				// leading one, and items with neither prefix are dropped.
				if (commandItem.startsWith(cancelPrefix)) {
					cancelTagList.add(commandItem.replace(cancelPrefix, ""));
				} else if (commandItem.startsWith(setPrefix)) {
					tagList.add(commandItem.replace(setPrefix, ""));
				}
			}
		}

		if (aliasList != null) {
			for (String aliasItem : aliasList) {
				if (aliasItem.startsWith(cancelPrefix)) {
					aliasList_2.add(aliasItem.replace(cancelPrefix, ""));
				} else if (aliasItem.startsWith(setPrefix)) {
					aliasList_1.add(aliasItem.replace(setPrefix, ""));
				}
			}
		}

		if (tagList.size() > 0 || aliasList_1.size() > 0) {
			if (tagList.size() > 0) {
				PushClientManager.getInstance().addTags(tagList);
			}

			int responseAlias = requestId;
			if (aliasList_1.size() > 0) {
				// If there is any alias to set, the recorded result is 10000 instead of the
				// request id; tags alone keep the request id.
				responseAlias = 10000;
			}

			PushClientManager.getInstance().updateResult(stringListCommand.getStringValue(), responseAlias);
			// The task gets the original request id even when 10000 was recorded above.
			TaskExecutor.execute(new SetTagsTask(this, requestId, tagList, aliasList_1, uuid));
		}

		if (cancelTagList.size() > 0 || aliasList_2.size() > 0) {
			if (cancelTagList.size() > 0) {
				PushClientManager.getInstance().removeTags(cancelTagList);
			}

			PushClientManager.getInstance().updateResult(stringListCommand.getStringValue(), requestId);
			TaskExecutor.execute(new RemoveTagsTask(this, requestId, cancelTagList, aliasList_2, uuid));
		}

	}
}
