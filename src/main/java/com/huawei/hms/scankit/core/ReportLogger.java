/*
 * Writes reporter messages to logcat. enable logs a banner and records the minimum level, and
 * isLoggable checks a priority against that level. log prefixes a message with its tag before
 * print routes it by priority. print never consults isLoggable, so filtering is left to callers.
 */
package com.huawei.hms.scankit.core;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

/**
 * The reporter's logcat writer: set up once by {@link ConfigInitializer} with the lowest level to log.
 */
public class ReportLogger {

    public boolean enabled;

    public int level;

    /**
     * Until enable is called, nothing passes isLoggable; level 4 equals Log.INFO.
     */
    public ReportLogger() {
        enabled = false;
        level = 4;
    }

    public static String getTag() {
        return MessageBuilder.newBuilder(StringDecoder.decodeString("").intern()).append(DebugUtil.debugTag()).toString();
    }

    public void enable(int level) {
        StringBuilder sb = new StringBuilder();
        sb.append('\n');
        sb.append(StringDecoder.decodeString("").intern()).append(getTag()).append("").append(StringDecoder.decodeString("").intern());
        Log.i(StringDecoder.decodeString("").intern(), sb.toString());
        this.level = level;
        enabled = true;
    }

    public void log(int priority, String tag, String message) {
        String fullMessage = tag + StringDecoder.decodeString("").intern() + message;
        print(priority, StringDecoder.decodeString("").intern(), fullMessage);
    }

    public void print(int priority, String tag, String message) {
        // Priorities 3, 5 and 6 (Log.DEBUG, WARN and ERROR) go to d, w and e; any other value,
        // including 2 and 4, goes to i.
        if (priority != 3) {
            if (priority != 5) {
                if (priority != 6) {
                    Log.i(tag, message);
                } else {
                    Log.e(tag, message);
                }
            } else {
                Log.w(tag, message);
            }
        } else {
            Log.d(tag, message);
        }
    }

    /**
     * With level 4, priorities 4 to 6 pass and 3 is dropped.
     */
    public boolean isLoggable(int priority) {
        return enabled && priority >= level;
    }
}
