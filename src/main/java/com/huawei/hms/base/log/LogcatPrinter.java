package com.huawei.hms.base.log;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

/**
 * Log sink that prints to logcat and forwards to the next sink, if any.
 *
 */
public class LogcatPrinter implements LogSink {
    public LogSink next;

    /**
     * init
     *
     * @param context context
     * @param stringInner value passed on to the next sink
     */
    @Override
    public void init(Context context, String stringInner) {

        if (next != null) {
            next.init(context, stringInner);
        }
    }

    /**
     * Print message
     *
     * @param formatted print all message
     * @param level log level code
     * @param tag log tag
     * @param content log content
     */
    @Override
    public void println(String formatted, int level, String tag,
        String content) {
        String tagPrefix = StringDecoder.decodeString("").intern();
        Log.println(level, tagPrefix + tag, content);
        if (next != null) {
            next.println(formatted, level, tag, content);
        }
    }
}
