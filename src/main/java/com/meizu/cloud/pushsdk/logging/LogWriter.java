package com.meizu.cloud.pushsdk.logging;

/**
 * A log sink: entries by level, written to files under a directory.
 */
public interface LogWriter {
    void setLogDirectory(String directory);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void logError(String tag, String message);

    void error(String tag, String message, Throwable t);

    void flush(boolean async);

    boolean isDebugEnabled();

    void setDebugEnabled(boolean enabled);
}
