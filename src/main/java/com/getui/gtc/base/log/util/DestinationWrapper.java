/*
 * Returns adapters that forward each call to the wrapped destination or formatter, turning a null
 * target into a no-op and swallowing anything it throws, so a logging failure cannot reach the
 * code that logged.
 */
package com.getui.gtc.base.log.util;

import com.getui.gtc.base.log.ILogDestination;
import com.getui.gtc.base.log.ILogFormatter;

/**
 * Keeps a destination's or formatter's failures (and a null target) from reaching the caller.
 */
public final class DestinationWrapper {

    private DestinationWrapper() {
    }

    public static ILogDestination wrap(final ILogDestination destination) {
        return new ILogDestination() {
            @Override
            public void log(int level, String tag, String message) {
                // Checked on each call, so wrapping null is allowed and every later log call just
                // returns.
                if (destination == null) {
                    return;
                }
                // Catches Throwable, Errors included, and drops it without any report.
                try {
                    destination.log(level, tag, message);
                } catch (Throwable ignore) {
                }
            }
        };
    }

    public static ILogFormatter wrap(final ILogFormatter formatter) {
        return new ILogFormatter() {
            @Override
            public void log(int level, String tag, String msg, Throwable t) {
                if (formatter == null) {
                    return;
                }
                try {
                    formatter.log(level, tag, msg, t);
                } catch (Throwable ignore) {
                }
            }
        };
    }
}
