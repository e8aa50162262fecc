package com.getui.gtc.base.log;

/**
 * Turns a log call into a line for its destination.
 */
public interface ILogFormatter {
    void log(int level, String tag, String msg, Throwable t);
}
