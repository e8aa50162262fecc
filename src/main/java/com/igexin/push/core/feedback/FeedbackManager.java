/*
 * Checks a feedback intent against the running app's package name and the stored feedback token,
 * swaps that token for the forward token and forwards the intent, then reports the feedback
 * action. The static handler does not use the lazily created singleton. The reported action id is
 * the intent's numeric action extra plus 30010. A parse or report failure is dropped silently
 * after forwarding has already happened.
 */
package com.igexin.push.core.feedback;

import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.IntentForwarder;
import com.igexin.push.core.PushConfig;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.sdk.main.FeedbackImpl;

public class FeedbackManager {

	private static FeedbackManager instance;

	private static final String EMPTY = "";

	/**
	 * Creates the single instance on first call under the class lock, re-checking inside the lock
	 * so two racing first callers still get one object.
	 */
	public static FeedbackManager getInstance() {

		if (instance == null) {
			synchronized (FeedbackManager.class) {
				if (instance == null) {
					instance = new FeedbackManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 校验回执intent，转发后上报回执状态
	 */
	public static void handleFeedbackIntent(Intent intent) {
		String packageName = intent.getStringExtra(StringDecoder.decodeString(EMPTY).intern());
		String key = StringDecoder.decodeString(EMPTY).intern();

		String token = intent.getStringExtra(key);

		// Both extras must be present and must equal the app's own package name and
		// PushConfig.feedbackToken; otherwise nothing is forwarded or reported.
		if (packageName == null || token == null || !packageName.equals(PushConfig.context.getPackageName()) || !token.equals(PushConfig.feedbackToken)) {
			return;
		}
		// The token key is overwritten before forwarding, so the receiver sees
		// PushConfig.forwardToken rather than the feedback token.
		intent.putExtra(key, PushConfig.forwardToken);

		IntentForwarder.getInstance().forward(intent);

		/*上报回执状态*/
		PushTaskBean bean = new PushTaskBean();
		bean.setAppid(intent.getStringExtra(StringDecoder.decodeString(EMPTY).intern()));
		bean.setMessageId(intent.getStringExtra(StringDecoder.decodeString(EMPTY).intern()));
		bean.setTaskId(intent.getStringExtra(StringDecoder.decodeString(EMPTY).intern()));
		bean.setId(intent.getStringExtra(StringDecoder.decodeString(EMPTY).intern()));

		String flaggedExtraKey = StringDecoder.decodeString(EMPTY).intern();
		intent.getStringExtra(flaggedExtraKey);

		String defaultExtraKey = StringDecoder.decodeString(EMPTY).intern();
		intent.getStringExtra(defaultExtraKey);

		try {
			// Example: an action extra of "5" gives 30015. A missing or non-numeric extra throws
			// here, so the report is skipped although the intent was already forwarded.
			int feedbackActionId = Integer.parseInt(intent.getStringExtra(StringDecoder.decodeString(EMPTY).intern())) + 30010;
			bean.setCurrentActionid(feedbackActionId);
			String result;
			// A boolean extra, false when absent, picks which of the two string extras is appended
			// to the decoded prefix; a missing string extra appends the text "null" through
			// concatenation.
			if (intent.getBooleanExtra(StringDecoder.decodeString(EMPTY).intern(), false)) {
				result = StringDecoder.decodeString(EMPTY).intern() + intent.getStringExtra(flaggedExtraKey);
			} else {
				result = StringDecoder.decodeString(EMPTY).intern() + intent.getStringExtra(defaultExtraKey);
			}
			FeedbackImpl.getInstance().feedbackMessageAction(bean, String.valueOf(feedbackActionId), result);
		} catch (Exception e) {
		}
	}
}
