/*
 * A process-wide logger that passes every LogWriter call to the delegate kept by DelegateHolder,
 * which starts as a QueuedLogger. getInstance builds the single instance on first use. initialize
 * or initializeWithDir then sets debug mode from the app's debuggable flag and picks the log
 * directory. Only the first of those calls has any effect.
 */
package com.meizu.cloud.pushsdk.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

/**
 * Singleton logger which forwards every call to its delegate, a QueuedLogger by default.
 */
public class DelegatingLogger extends DelegateHolder<LogWriter> implements LogWriter {
    private static DelegatingLogger instance;
    private boolean initialized = false;
    private DelegatingLogger(LogWriter defaultDelegate) {
        super(defaultDelegate);
    }
    public static DelegatingLogger getInstance() {
        // The outer null check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized(DelegatingLogger.class) {
                if (instance == null) {
                    instance = new DelegatingLogger(new QueuedLogger());
                }
            }
        }
        return instance;
    }
    public void initialize(Context context) {
        initializeWithDir(context,null);
    }
    public void initializeWithDir(Context ctx,String dir) {
        if (initialized) { return; } // only init once per process
        // Set before the work below, so a later call returns at once even when it passes another
        // directory, and the first call's choice stands.
        initialized = true;

        // are we in a debuggable build
        boolean debuggingOn = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Debug output follows the app's debuggable flag: on for a debuggable build, off
        // otherwise.
        setDebugEnabled(debuggingOn);
        String directory;
        // With no directory given, the path is the result of MzSystemUtils.getDocumentsPath on
        // Android 10 (Q) and later, or the external storage root on older versions, joined to the
        // package name.
        if (dir == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                directory = MzSystemUtils.getDocumentsPath(ctx) + StringDecoder.decodeString("").intern() + ctx.getPackageName();
            } else {
                directory = Environment.getExternalStorageDirectory().getAbsolutePath() + StringDecoder.decodeString("").intern() + ctx.getPackageName();
            }
        } else {
            directory = dir;
        }
        // Handed to the delegate, like every other setting in this class.
        setLogDirectory(directory);
    }
    @Override
    public void setLogDirectory(String directory) {
        getDelegate().setLogDirectory(directory);
    }
    @Override
    public void debug(String tag, String message) {
        getDelegate().debug(tag, message);
    }
    @Override
    public void error(String tag, String message, Throwable t) {
        getDelegate().error(tag, message, t);
    }
    @Override
    public void flush(boolean async) {
        getDelegate().flush(async);
    }
    @Override
    public boolean isDebugEnabled() {
        return getDelegate().isDebugEnabled();
    }
    @Override
    public void info(String tag, String message) {
        getDelegate().info(tag, message);
    }
    @Override
    public void setDebugEnabled(boolean enabled) {
        getDelegate().setDebugEnabled(enabled);
    }
    @Override
    public void warn(String tag, String message) {
        getDelegate().warn(tag, message);
    }
    @Override
    public void logError(String tag, String message) {
        getDelegate().logError(tag, message);
    }
}
