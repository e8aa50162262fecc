/*
 * Static entry points for reading, saving and watching configuration per SDK. Each public method
 * first hands the given Context to GtcProvider when running outside the main process, then
 * delegates to the ConfigStore singleton for data or the ConfigDispatcher singleton for callbacks.
 * Only the lookup by SdkConfig checks its argument, returning null when a required field is empty.
 */
package com.getui.gtc.dyc.config;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.dyc.ConfigDispatcher;
import com.getui.gtc.dyc.ConfigStore;
import com.getui.gtc.dyc.logging.LogUtil;

import java.util.Map;

public class ConfigFacade {
	public static Map<String, Map<String, String>> getAllConfigs(Context context) {
		// In the main process the Context argument is ignored; elsewhere it is registered before
		// the store is touched.
		if(!CommonUtil.isMainProcess()) {
			GtcProvider.setContext(context);
		}
		return ConfigStore.getInstance().getAll();
	}

	public static Map<String, String> getConfig(Context context, SdkConfig sdkConfig) {
		if(!CommonUtil.isMainProcess()) {
			GtcProvider.setContext(context);
		}
		// An invalid config returns null without reaching the store; sdkConfig itself must be
		// non-null, since isValid calls its getters directly.
		if(!isValid(sdkConfig)) {
			return null;
		}

		return ConfigStore.getInstance().get(sdkConfig);
	}

	public static Map<String, String> getConfig(Context context, String sdkName) {
		if(!CommonUtil.isMainProcess()) {
			GtcProvider.setContext(context);
		}
		return ConfigStore.getInstance().get(sdkName);
	}

	public static void addCallback(Context context, ConfigCallback callback) {
		if(!CommonUtil.isMainProcess()) {
			GtcProvider.setContext(context);
		}
		ConfigDispatcher.getInstance().register(callback);
	}

	public static void saveConfig(Context context, String sdkName, Map<String, String> configs) {
		if(!CommonUtil.isMainProcess()) {
			GtcProvider.setContext(context);
		}
		ConfigStore.getInstance().put(sdkName, configs);
	}

	/**
	 * Checks all four fields without stopping at the first failure, so every empty one is logged,
	 * each message ending with the push channel. Example: empty appKey and appSecret log two
	 * errors and return false.
	 */
	private static boolean isValid(SdkConfig sdkConfig) {//校验参数
		boolean isval = true;
		if (TextUtils.isEmpty(sdkConfig.getAppId())) {
			LogUtil.logError(StringDecoder.decodeString("").intern() + sdkConfig.getPushChannel());
			isval = false;
		}

		if (TextUtils.isEmpty(sdkConfig.getAppKey())) {
			LogUtil.logError(StringDecoder.decodeString("").intern() + sdkConfig.getPushChannel());
			isval = false;
		}

		if (TextUtils.isEmpty(sdkConfig.getAppSecret())) {
			LogUtil.logError(StringDecoder.decodeString("").intern() + sdkConfig.getPushChannel());
			isval = false;
		}

		if (TextUtils.isEmpty(sdkConfig.getPushChannel())) {
			LogUtil.logError(StringDecoder.decodeString("").intern() + sdkConfig.getPushChannel());
			isval = false;
		}

		return isval;
	}

	public static void removeCallback(Context context, ConfigCallback callback) {
		if(!CommonUtil.isMainProcess()) {
			GtcProvider.setContext(context);
		}
		ConfigDispatcher.getInstance().unregister(callback);
	}
}
