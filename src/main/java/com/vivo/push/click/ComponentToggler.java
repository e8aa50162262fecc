/*
 * Applies a switch command that sets this app's own push service component and push receiver
 * component to enabled, disabled or the manifest default through PackageManager. handleCommand
 * reads a start index, which picks the target state of the service, and an end index, which picks
 * the target state of the receiver. It does nothing when this app is itself the configured push
 * service package. The service is found by querying services for a fixed action inside this
 * package, and the receiver is found through queryBroadcastReceivers2, which tries two actions in
 * turn. In both cases only the first match is changed, and a state is written only when the
 * current state differs from the target.
 */
package com.vivo.push.click;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.ContextHandler;
import com.vivo.push.PushMessage;
import com.vivo.push.command.SwitchCommand;
import com.vivo.push.sdk.SdkManager;
import com.vivo.push.util.ConfigUtil;
import com.vivo.push.util.PushLogger;

import java.util.List;

final class ComponentToggler extends ContextHandler {
	ComponentToggler(PushMessage pushMessage) {
		super(pushMessage);
	}

	/**
	 * Enables the first service in this package that answers the lookup action. Returns true only
	 * when its state was changed to enabled, and false when it was already enabled or when no
	 * service resolved.
	 */
	public static boolean enablePushService(Context context) {
		Intent launchIntent = new Intent(StringDecoder.decodeString("").intern());
		launchIntent.setPackage(context.getPackageName());
		// 576 = GET_DISABLED_COMPONENTS | GET_RESOLVED_FILTER
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(launchIntent, 576);

		String tag = StringDecoder.decodeString("").intern();

		// A null or empty result means no matching service is declared in this package, and that
		// case is logged as an error.
		if (resolveInfos != null && resolveInfos.size() > 0) {
			PackageManager packageManager = context.getPackageManager();
			ComponentName componentName = new ComponentName(context, resolveInfos.get(0).serviceInfo.name);
			int currentState = packageManager.getComponentEnabledSetting(componentName);
			if (currentState != 1) {
				// Flag 1 is PackageManager.DONT_KILL_APP, so the app process keeps running while
				// the component state changes.
				packageManager.setComponentEnabledSetting(componentName, 1, 1);
				PushLogger.debug(tag, StringDecoder.decodeString("").intern());
				return true;
			} else {
				PushLogger.debug(tag, StringDecoder.decodeString("").intern());
				return false;
			}
		} else {
			PushLogger.error(tag, StringDecoder.decodeString("").intern());
			return false;
		}
	}

	/**
	 * Works like enablePushService with the disabled state as target. Returns true only when the
	 * state was switched to disabled, and false when it was already disabled or when nothing
	 * resolved.
	 */
	public static boolean disablePushService(Context context) {
		Intent launchIntent = new Intent(StringDecoder.decodeString("").intern());
		launchIntent.setPackage(context.getPackageName());
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(launchIntent, 576);

		String tag = StringDecoder.decodeString("").intern();

		if (resolveInfos != null && resolveInfos.size() > 0) {
			PackageManager packageManager = context.getPackageManager();
			ComponentName componentName = new ComponentName(context, resolveInfos.get(0).serviceInfo.name);
			int currentState = packageManager.getComponentEnabledSetting(componentName);
			if (currentState != 2) {
				packageManager.setComponentEnabledSetting(componentName, 2, 1);
				PushLogger.debug(tag, StringDecoder.decodeString("").intern());
				return true;
			} else {
				PushLogger.debug(tag, StringDecoder.decodeString("").intern());
				return false;
			}
		} else {
			PushLogger.error(tag, StringDecoder.decodeString("").intern());
			return false;
		}
	}

	/**
	 * Returns receivers in this package for the first action, or for the second action when the
	 * first gives none. A query that throws is treated as no match, and the result can still be
	 * null or empty, so callers check both.
	 */
	private static List<ResolveInfo> queryBroadcastReceivers2(Context context) {
		Intent launchIntent = new Intent(StringDecoder.decodeString("").intern());
		launchIntent.setPackage(context.getPackageName());
		List<ResolveInfo> resolveInfos = null;

		try {
			resolveInfos = context.getPackageManager().queryBroadcastReceivers(launchIntent, 576);
		} catch (Exception e) {
		}

		// fall back to the second action when the first one resolves nothing
		if (resolveInfos == null || resolveInfos.size() <= 0) {
			launchIntent = new Intent(StringDecoder.decodeString("").intern());
			launchIntent.setPackage(context.getPackageName());

			try {
				resolveInfos = context.getPackageManager().queryBroadcastReceivers(launchIntent, 576);
			} catch (Exception e) {
			}
		}

		return resolveInfos;
	}

	@Override
	protected final void handleCommand(PushMessage pushMessage) {
		String pushPackageName = ConfigUtil.getPushServicePackage(this.context);
		// Nothing is switched when this app is the one hosting the push service.
		if (!this.context.getPackageName().equals(pushPackageName)) {
			// The cast assumes the message is a SwitchCommand; any other type throws
			// ClassCastException here.
			SwitchCommand switchCommand = (SwitchCommand) pushMessage;
			int startStatus = switchCommand.getStartIndex();
			int endStatus = switchCommand.getEndIndex();
			StringBuilder stmsObj = new StringBuilder(StringDecoder.decodeString("").intern());
			stmsObj.append(startStatus);
			stmsObj.append(StringDecoder.decodeString("").intern());
			stmsObj.append(endStatus);
			String content = stmsObj.toString();

			String tag = StringDecoder.decodeString("").intern();

			PushLogger.debug(tag, content);

			// This message is logged in both cases below where a component is already in state 0,
			// for the service and for the receiver.
			String isEnable = StringDecoder.decodeString("").intern();

			// component states: 0 default, 1 enabled, 2 disabled
			if (startStatus == 2) {
				disablePushService(this.context);
			} else if (startStatus == 1) {
				enablePushService(this.context);
			} else if (startStatus == 0) {
				// Resetting to the default state repeats the same lookup as enablePushService and
				// disablePushService inline, but has no return value.
				Context context = this.context;
				Intent launchIntent = new Intent(StringDecoder.decodeString("").intern());
				launchIntent.setPackage(context.getPackageName());
				List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(launchIntent, 576);

				if (resolveInfos != null && resolveInfos.size() > 0) {
					PackageManager packageManager = context.getPackageManager();
					ComponentName componentName = new ComponentName(context, resolveInfos.get(0).serviceInfo.name);
					int currentState = packageManager.getComponentEnabledSetting(componentName);
					if (currentState != 0) {
						packageManager.setComponentEnabledSetting(componentName, 0, 1);
						PushLogger.debug(tag, StringDecoder.decodeString("").intern());
					} else {
						PushLogger.debug(tag, isEnable);
					}
				} else {
					PushLogger.error(tag, StringDecoder.decodeString("").intern());
				}
			}

			// The end index picks the receiver state; as with the start index, values other than
			// 0, 1 and 2 change nothing. Example: start 1 and end 2 enables the service, disables
			// the receiver and then notifies SdkManager.
			if (endStatus == 2) {
				String message;
				Context context = this.context;
				List<ResolveInfo> resolveInfos = queryBroadcastReceivers2(context);
				if (resolveInfos != null && resolveInfos.size() > 0) {
					// For a broadcast receiver, ResolveInfo.activityInfo holds the receiver's
					// component info, so this name is the receiver class name. An empty name skips
					// the state change.
					String activityName = resolveInfos.get(0).activityInfo.name;
					if (TextUtils.isEmpty(activityName)) {
						message = StringDecoder.decodeString("").intern();
					} else {
						PackageManager packageManager = context.getPackageManager();
						ComponentName componentName = new ComponentName(context, activityName);
						int currentState = packageManager.getComponentEnabledSetting(componentName);
						if (currentState != 2) {
							packageManager.setComponentEnabledSetting(componentName, 2, 1);
							message = StringDecoder.decodeString("").intern();
						} else {
							message = StringDecoder.decodeString("").intern();
						}
					}
					PushLogger.debug(tag, message);
				} else {
					PushLogger.error(tag, StringDecoder.decodeString("").intern());
				}

				// SdkManager is notified even when no receiver resolved or the receiver was
				// already disabled.
				SdkManager.getInstance().onReceiverDisabled();
			} else if (endStatus == 1) {
				Context context = this.context;
				List<ResolveInfo> resolveInfos = queryBroadcastReceivers2(context);
				if (resolveInfos != null && resolveInfos.size() > 0) {
					String activityName = resolveInfos.get(0).activityInfo.name;
					if (TextUtils.isEmpty(activityName)) {
						PushLogger.debug(tag, StringDecoder.decodeString("").intern());
					} else {
						PackageManager packageManager = context.getPackageManager();
						ComponentName componentName = new ComponentName(context, activityName);
						int currentState = packageManager.getComponentEnabledSetting(componentName);
						if (currentState != 1) {
							packageManager.setComponentEnabledSetting(componentName, 1, 1);
							PushLogger.debug(tag, StringDecoder.decodeString("").intern());
						} else {
							PushLogger.debug(tag, StringDecoder.decodeString("").intern());
						}
					}
				} else {
					PushLogger.error(tag, StringDecoder.decodeString("").intern());
				}
			} else if (endStatus == 0) {
				Context context = this.context;
				List<ResolveInfo> resolveInfos = queryBroadcastReceivers2(context);
				if (resolveInfos != null && resolveInfos.size() > 0) {
					String activityName = resolveInfos.get(0).activityInfo.name;
					if (TextUtils.isEmpty(activityName)) {
						PushLogger.debug(tag, StringDecoder.decodeString("").intern());
					} else {
						PackageManager packageManager = context.getPackageManager();
						ComponentName componentName = new ComponentName(context, activityName);
						int currentState = packageManager.getComponentEnabledSetting(componentName);
						// Target 0 returns the receiver to the enabled state declared in the
						// manifest.
						if (currentState != 0) {
							packageManager.setComponentEnabledSetting(componentName, 0, 1);
							PushLogger.debug(tag, StringDecoder.decodeString("").intern());
						} else {
							PushLogger.debug(tag, isEnable);
						}
					}
				} else {
					PushLogger.error(tag, StringDecoder.decodeString("").intern());
				}
			}

		}
	}
}
