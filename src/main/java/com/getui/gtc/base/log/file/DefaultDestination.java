package com.getui.gtc.base.log.file;

import android.util.Log;

import com.getui.gtc.base.log.ILogDestination;

/**
 * Writes to logcat; levels 1..5 are verbose, debug, info, warn, error.
 */
public class DefaultDestination implements ILogDestination {

    @Override
    public void log(int level, String tag, String message) {
        int priority = Math.max(Log.VERBOSE, Math.min(Log.ERROR, Log.VERBOSE + level - 1));
        Log.println(priority, tag, message);
    }
}
