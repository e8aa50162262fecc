package com.igexin.sdk;

/** The app's logger for SDK log lines. */
public interface IUserLoggerInterface {

    void log(String line);
}
