package com.getui.gtc.base.log;

/**
 * Decides whether a log call is written, and hands it on.
 */
public interface ILogController {
    boolean isLoggable(int level, String tag);

    void log(int level, String tag, String msg, Throwable t);
}
