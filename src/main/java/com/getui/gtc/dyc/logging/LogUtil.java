package com.getui.gtc.dyc.logging;

import apkmanager.stringen.v1.H4029e307;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

public class LogUtil {
	private Logger logger;

	private LogUtil() {
		logger = new Logger(GtcProvider.context());
		logger.setGlobalTag(H4029e307._se_v1("").intern());
		logger.setFileEnableProperty(H4029e307._se_v1("").intern());
		logger.setLogcatEnable(false);
		logger.setLogFileNameSuffix(H4029e307._se_v1("").intern());
		logger.setStackOffset(1);
	}

	private static class LoggerHolder {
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
