package com.igexin.base.task;

/** Takes log lines while enabled. */
public interface LogSink {

    void enableLog(boolean enabled);

    boolean isEnabled();

    void log(String line);
}
