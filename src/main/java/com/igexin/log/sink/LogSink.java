package com.igexin.log.sink;

import com.igexin.sdk.IUserLoggerInterface;

/** Hands SDK log lines to the app's logger, keeping them while none is set. */
public interface LogSink {

    void flush();

    void setUserLogger(IUserLoggerInterface logger);

    void write(String line);

    void writeBuffered(String line);
}
