/*
 * Stores the two integers carried by a LimitCommand in the shared PrefsStore, each under its own
 * fixed key, so that later code can read them back. Nothing else is done with the message.
 */
package com.vivo.push.click;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushMessage;
import com.vivo.push.command.LimitCommand;
import com.vivo.push.util.PrefsStore;

public final class StatusCommand extends BaseNotifyHandler {
	StatusCommand(PushMessage pushMessage) {
		super(pushMessage);
	}

	@Override
	protected final void handleCommand(PushMessage pushMessage) {
		// The cast throws ClassCastException if the message is not a LimitCommand.
		LimitCommand limitCommand = ((LimitCommand) pushMessage);
		int startTime = limitCommand.getMajorVersion();
		int endTime = limitCommand.getMinorVersion();
		PrefsStore.getInstance().putInt(StringDecoder.decodeString("").intern(), startTime);
		PrefsStore.getInstance().putInt(StringDecoder.decodeString("").intern(), endTime);
	}
}
