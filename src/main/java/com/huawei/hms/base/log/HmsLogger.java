package com.huawei.hms.base.log;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

/**
 * The type Hms logger.
 *
 */
public class HmsLogger {
    public static final LogSink delegate = new LogcatPrinter();

    public int level = Log.INFO;

    public String tag;

    public boolean isLoggable(int logLevel) {
        return logLevel >= level;
    }

    public final LogEntry createEntry(int logLevel, String hmsOrAppId, String format,
        Throwable error) {
        LogEntry entry = new LogEntry(8, tag, logLevel, hmsOrAppId);
        entry.appendMessage2(format).appendThrowable(error);
        return entry;
    }

    /**
     * log
     *
     * @param logLevel log level
     * @param hmsOrAppId hms or app id
     * @param format log content
     */
    public void log(int logLevel, String hmsOrAppId, String format) {
        if (isLoggable(logLevel)) {
            LogEntry entry = createEntry(logLevel, hmsOrAppId, format, null);
            String entryString = entry.getHeader() + entry.getMessage();
            delegate.println(entryString, logLevel, hmsOrAppId, format);
        }
    }

    /**
     * log
     *
     * @param logLevel log level
     * @param hmsOrAppId hms or app id
     * @param format log content
     * @param error error to append with its stack trace
     */
    public void logThrowable(int logLevel, String hmsOrAppId, String format,
        Throwable error) {
        if (isLoggable(logLevel)) {
            LogEntry entry = createEntry(logLevel, hmsOrAppId, format, error);
            String entryString = entry.getHeader() + entry.getMessage();
            delegate.println(entryString, logLevel, hmsOrAppId,
                format + '\n' + Log.getStackTraceString(error));
        }
    }

    /**
     * init
     *
     * @param context context
     * @param minLevel min level
     * @param tag tag
     */
    public void init(Context context, int minLevel, String tag) {
        this.level = minLevel;
        this.tag = tag;
        delegate.init(context, StringDecoder.decodeString("").intern());
    }

    /**
     * info
     *
     * @param hmsOrAppId hms or app id
     * @param format log content
     */
    public void info(String hmsOrAppId, String format) {
        LogEntry entry = createEntry(Log.INFO, hmsOrAppId, format, null);
        String mess = entry.getHeader() + '\n' + entry.getMessage();
        delegate.println(mess, Log.INFO, hmsOrAppId, format);
    }
}
