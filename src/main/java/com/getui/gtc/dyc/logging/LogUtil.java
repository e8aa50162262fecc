/*
 * Wraps one Logger, created on first use, that writes to a file instead of logcat. The holder
 * class builds it when any static method is first called, so GtcProvider must already have a
 * context by then.
 */
package com.getui.gtc.dyc.logging;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

public class LogUtil {
	private Logger logger;

	private LogUtil() {
		logger = new Logger(GtcProvider.context());
		logger.setGlobalTag(StringDecoder.decodeString("").intern());
		logger.setFileEnableProperty(StringDecoder.decodeString("").intern());
		logger.setLogcatEnable(false);
		logger.setLogFileNameSuffix(StringDecoder.decodeString("").intern());
		logger.setStackOffset(1);
	}

	private static class LoggerHolder {
		/**
		 * JVM class initialization runs this once, on the first call to any of the static methods.
		 */
		private static LogUtil instance = new LogUtil();
	}

	public static Logger getLogger() {
		return LoggerHolder.instance.logger;
	}

	public static void logError(String msg) {
		LoggerHolder.instance.logger.e(msg);
	}

	public static void logWarning(Throwable t) {
		LoggerHolder.instance.logger.w(t);
	}

	public static void logError(Throwable t) {
		LoggerHolder.instance.logger.e(t);
	}
}
