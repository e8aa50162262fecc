/*
 * Static logging calls that all go through one shared logger: init sets its context, minimum level
 * and tag, and i, w and e pass the matching android.util.Log priority with each message.
 */
package com.huawei.hms.support.log;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.base.log.HmsLogger;

/** Static logging facade over one HmsLogger. */
public class HMSLog {
    private static final HmsLogger LOGGER = new HmsLogger();

    public static void init(Context context, int minLevel, String tag) {
        LOGGER.init(context, minLevel, tag);
    }

    public static void i(String tag, String msg) {
        LOGGER.log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        LOGGER.log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        LOGGER.log(Log.ERROR, tag, msg);
    }
}
