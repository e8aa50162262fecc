/*
 * Handles this command by writing a debug log line that ends with this app's package name, then
 * clearing every entry of the LocalCache bound to the handler's context.
 */
package com.vivo.push.click;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushMessage;
import com.vivo.push.util.LocalCache;
import com.vivo.push.util.PushLogger;

final class ClearAliasCommand extends BaseNotifyHandler {
	ClearAliasCommand(PushMessage pushMessage) {
		super(pushMessage);
	}

	@Override
	protected final void handleCommand(PushMessage pushMessage) {
		StringBuilder stmsObj = new StringBuilder(StringDecoder.decodeString("").intern());
		stmsObj.append(this.context.getPackageName());
		String content = stmsObj.toString();

		String tag = StringDecoder.decodeString("").intern();

		PushLogger.debug(tag, content);
		// The cache is looked up from the handler's context, not from the incoming message, so the
		// message content plays no part here.
		LocalCache.getInstance(this.context).clear();
	}
}
