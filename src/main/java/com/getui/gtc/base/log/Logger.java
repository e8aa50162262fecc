/*
 * Routes each leveled call to up to two sinks: logcat through its own formatter when enabled, and
 * the file chain once the controller's isLoggable check passes. A null Context at construction
 * leaves the controller, file formatter and file destination null, so every file step is skipped
 * and only logcat can print. The setters change fields inside formatter and destination objects
 * that stay in use, so they take effect on later calls.
 */
package com.getui.gtc.base.log;

import android.content.Context;

import com.getui.gtc.base.log.config.ConfigLogController;
import com.getui.gtc.base.log.file.FileLogDestination;
import com.getui.gtc.base.log.formatter.DetailedLogFormatter;
import com.getui.gtc.base.log.formatter.SimpleLogFormatter;

import java.io.File;

/**
 * Log front: the file path (ConfigLogController, switched by a properties file, then DetailedLogFormatter
 * and the encrypted FileLogDestination) and, when enabled, logcat (SimpleLogFormatter).
 * Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error; 0x20 marks a file-only record.
 */
public class Logger {
    private static final int DEBUG = 2;
    private static final int WARN = 4;
    private static final int ERROR = 5;
    /**
     * filelog ORs this into the level so the controller can tell file-only records apart; 0x20 is
     * above every level 1..5, so error (5) becomes 0x25.
     */
    private static final int FILE_ONLY = 0x20;

    private FileLogDestination fileDestination;
    private DetailedLogFormatter fileFormatter;
    private ConfigLogController controller;
    private final SimpleLogFormatter logcatFormatter = new SimpleLogFormatter();
    private boolean logcatEnable;
    private String globalTag;

    public Logger(Context context) {
        if (context != null) {
            fileDestination = new FileLogDestination(context);
            fileFormatter = new DetailedLogFormatter(context, fileDestination);
            controller = new ConfigLogController(context, fileFormatter);
        }
    }

    public void setGlobalTag(String tag) {
        globalTag = tag;
        logcatFormatter.tag = tag;
        if (fileFormatter != null) {
            fileFormatter.tag = tag;
        }
    }

    public void setFileEnableProperty(String key) {
        if (controller != null) {
            controller.loadConfig(key);
        }
    }

    public void setLogcatEnable(boolean enable) {
        logcatEnable = enable;
    }

    public void setLogFileNameSuffix(String suffix) {
        if (fileDestination != null && suffix != null) {
            // Appends on every call: calling twice with "_a" gives the old name plus "_a_a"; the
            // log file is rebuilt in the same parent directory under the new name.
            fileDestination.fileName = fileDestination.fileName + suffix;
            fileDestination.logFile = new File(fileDestination.logFile.getParentFile(), fileDestination.fileName);
        }
    }

    public void setStackOffset(int offset) {
        // Adds to the current depth rather than setting it, so repeated calls accumulate, and both
        // formatters shift by the same amount.
        logcatFormatter.stackDepth += offset;
        if (fileFormatter != null) {
            fileFormatter.stackDepth += offset;
        }
    }

    public void d(String msg) {
        log(DEBUG, msg, null);
    }

    public void w(String msg) {
        log(WARN, msg, null);
    }

    public void w(Throwable t) {
        log(WARN, null, t);
    }

    public void e(String msg) {
        log(ERROR, msg, null);
    }

    public void e(Throwable t) {
        log(ERROR, null, t);
    }

    public void e(String msg, Throwable t) {
        log(ERROR, msg, t);
    }

    /**
     * Writes to the log file only (when the file log is switched on).
     */
    public void filelog(int level, String tag, String msg, Throwable t) {
        // The logcat switch is not consulted here, even when logcat is enabled.
        if (controller != null && controller.isLoggable(level | FILE_ONLY, tag)) {
            controller.log(level | FILE_ONLY, tag, msg, t);
        }
    }

    private void log(int level, String msg, Throwable t) {
        if (logcatEnable) {
            logcatFormatter.log(level, globalTag, msg, t);
        }
        // The file check runs independently of the logcat branch, so one call can reach both
        // sinks; globalTag is still null if setGlobalTag was never called.
        if (controller != null && controller.isLoggable(level, globalTag)) {
            controller.log(level, globalTag, msg, t);
        }
    }
}
