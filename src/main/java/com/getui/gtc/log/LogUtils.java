/*
 * Routes static logging calls to one shared Logger, built through LoggerHolder on first use. The
 * Logger logs to file under a decoded tag and property, with logcat turned off.
 * GtcProvider.context() must be usable when the first log call arrives.
 */
package com.getui.gtc.log;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

/**
 * 日志工具，logcat默认关闭
 */
public final class LogUtils {

    public Logger logger;

    private LogUtils() {
        logger = new Logger(GtcProvider.context());

        String tag = StringDecoder.decodeString("").intern();
        logger.setGlobalTag(tag);
        logger.setFileEnableProperty(StringDecoder.decodeString("").intern());
        logger.setLogcatEnable(false);
        logger.setLogFileNameSuffix(tag);
        logger.setStackOffset(1);
    }

    public static void info(String format) {
        LoggerHolder.getInstance().logger.d(format);
    }

    public static void warn(Throwable p) {
        LoggerHolder.getInstance().logger.w(p);
    }

    public static void warn(String format) {
        LoggerHolder.getInstance().logger.w(format);
    }

    public static void error(Throwable p) {
        LoggerHolder.getInstance().logger.e(p);
    }

    public static void error(String format) {
        LoggerHolder.getInstance().logger.e(format);
    }

    public static void logThrowableToFile(Throwable throwable) {
        // Both file-logging methods pass the same level, 2, and leave the unused arguments null.
        LoggerHolder.getInstance().logger.filelog(2, null, null, throwable);
    }

    public static void logToFile(String message) {
        LoggerHolder.getInstance().logger.filelog(2, null, message, null);
    }

    public static final class LoggerHolder {

        /**
         * Created during JVM class initialization of LoggerHolder, which happens once and is
         * thread-safe. If the constructor throws, that and every later logging call fail.
         */
        private static LogUtils instance = new LogUtils();

        public static LogUtils getInstance() {
            return instance;
        }
    }
}
