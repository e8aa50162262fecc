/*
 * Writes debug lines to a file-backed Logger and, through private helpers, to logcat. log() checks
 * two switches: the public enabled flag, or PushConfig's debug flag while its expiry time has not
 * passed. It builds the Logger lazily on the first call that gets past those checks. Each line
 * starts with a timestamp from a per-thread date formatter. flush() switches the file logger off.
 */
package com.igexin.log;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.api.Logger;
import com.igexin.base.util.InvokeUtil;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushContext;
import com.igexin.push.util.FileHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugLog {

    /**
     * Gates the logcat helpers and log(). Even when false, log() still writes if
     * PushConfig.debugEnabled is set and debugExpiry is not yet past.
     */
    public static boolean enabled = false;
    public static final String EMPTY = "";
    /**
     * Set only by a successful initLogger(). After a failed attempt (no context found) it stays
     * false, so the next log() call tries again.
     */
    private static boolean initialized = false;
    private static Logger logger = null;
    /**
     * Tags whose debug and info output is dropped; the static block at the end fills it. warn and
     * error ignore this list.
     */
    private static final List<String> skipTags = new ArrayList<String>();
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance on its
     * first get().
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {

                @Override
                protected final DateFormat initialValue()
                {
                    return createDateFormat();
                }
                
                private DateFormat createDateFormat()
                {
                    return new SimpleDateFormat(StringDecoder.decodeString("").intern());
                }

    };
    
    public DebugLog()
    {
    }
    
    /**
     * Only disables output on the existing logger. The logger stays assigned and initialized stays
     * true, so a later log() does not rebuild it.
     */
    public static void flush()
    {
        Logger l = logger;
        if(l != null)
            l.enableLog(false);
    }
    
    private static void debug(String tag, String msg)
    {
        if(!enabled || tag == null || skipTags.contains(tag))
            return;
        else
            Log.d(tag, msg);
    }
    
    public static void log(String msg, Object... arg1)
    {
        // Example: with enabled false, debugEnabled true and debugExpiry earlier than now, the
        // call returns without building or writing anything.
        if(!enabled && (!PushConfig.debugEnabled || PushConfig.debugExpiry < System.currentTimeMillis()))
            return;
        // Double-checked so that concurrent first calls build the logger only once. The inner test
        // repeats the check under the class lock.
        if(!initialized)
            synchronized(DebugLog.class)
            {
                if(!initialized)
                    initialized = initLogger();
            }
        if(logger != null)
        {
            String s = msg;
            // Formatting runs only when arguments are given, so a message containing '%' and no
            // arguments is written unchanged.
            if(arg1.length > 0)
                s = String.format(msg, arg1);
            logger.log((new StringBuilder()).append(dateFormat.get().format(new Date())).append(StringDecoder.decodeString("").intern())
                    .append(s).toString());
        }
    }
    
    private static void placeholder()
    {
    }
    
    private static void info(String tag, String msg)
    {
        if(!enabled || tag == null || skipTags.contains(tag))
            return;
        else
            Log.i(tag, msg);
    }
    
    private static void warn(String tag, String msg)
    {
        if(!enabled)
            return;
        else
            Log.w(tag, msg);
    }
    
    /**
     * Prefers PushContext.context and falls back to InvokeUtil.findAppContext(). The log path is
     * the external files path, then the package name, then a fixed suffix.
     */
    private static boolean initLogger()
    {
        Context context = PushContext.context;
        if(context == null)
        {
            context = InvokeUtil.findAppContext();
            if(context == null)
                return false;
        }
        String s = (new StringBuilder()).append(FileHelper.getExternalFilesPath(context)).append(context.getPackageName()).append(StringDecoder.decodeString("").intern()).toString();
        logger = (new com.igexin.base.api.Logger.Builder()).setPath(s).enableLog(true).build();
        return true;
    }
    
    private static void error(String tag, String msg)
    {
        if(!enabled)
            return;
        else
            Log.e(tag, msg);
    }
    
    private static void verbose(String tag, String msg)
    {
        log(tag);
    }
    
    /**
     * Runs once at class load, so the skip list is complete before any debug or info call checks
     * it.
     */
    static 
    {
        skipTags.add(StringDecoder.decodeString("").intern());
        skipTags.add(StringDecoder.decodeString("").intern());
        skipTags.add(StringDecoder.decodeString("").intern());
    }

}
