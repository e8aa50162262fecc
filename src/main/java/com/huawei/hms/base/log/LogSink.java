/*
 * Pluggable log destination: init sets it up, println writes one entry.
 */
package com.huawei.hms.base.log;

import android.content.Context;

/** Where log lines go. */
public interface LogSink {
    void init(Context context, String name);

    void println(String formatted, int level, String tag, String content);
}
