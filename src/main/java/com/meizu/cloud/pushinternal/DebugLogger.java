package com.meizu.cloud.pushinternal;

import com.meizu.cloud.pushsdk.logging.DelegatingLogger;

/**
 * Front end of the module's file logger: every entry goes to {@link DelegatingLogger}.
 */
public class DebugLogger {

    public static void d(String tag, String message) {
        DelegatingLogger.getInstance().debug(tag, message);
    }

    public static void i(String tag, String message) {
        DelegatingLogger.getInstance().info(tag, message);
    }

    public static void e(String tag, String message) {
        DelegatingLogger.getInstance().logError(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        DelegatingLogger.getInstance().error(tag, message, t);
    }

    // writes the buffered entries now, on the calling thread
    public static void flush() {
        DelegatingLogger.getInstance().flush(false);
    }
}
