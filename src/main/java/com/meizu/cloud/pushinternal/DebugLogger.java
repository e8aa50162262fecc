package com.meizu.cloud.pushinternal;

import com.meizu.cloud.pushsdk.logging.Logger2;

/**
 * Front end of the module's file logger: every entry goes to {@link Logger2}.
 */
public class DebugLogger {

    public static void d(String tag, String message) {
        Logger2.getInstance().debug(tag, message);
    }

    public static void i(String tag, String message) {
        Logger2.getInstance().info(tag, message);
    }

    public static void e(String tag, String message) {
        Logger2.getInstance().logError(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Logger2.getInstance().error(tag, message, t);
    }

    // writes the buffered entries now, on the calling thread
    public static void flush() {
        Logger2.getInstance().flush(false);
    }
}
