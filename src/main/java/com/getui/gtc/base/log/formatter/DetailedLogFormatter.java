/*
 * Builds one text line per log call and hands it to a wrapped destination. The line holds the
 * current time, the pid, the process name, a level label, the tag joined with the calling class
 * and method, and the formatted message. The process name is looked up once in the constructor.
 * Caller details come from fixed indexes into the current thread's stack trace. formatMessage
 * merges the message with any throwable's stack trace and pretty-prints JSON-looking text. It then
 * appends the caller's file and line only when no throwable was given.
 */
package com.getui.gtc.base.log.formatter;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.log.ILogDestination;
import com.getui.gtc.base.log.ILogFormatter;
import com.getui.gtc.base.log.util.DestinationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详细信息的 log format
 * <p>
 * 输出内容：时间、pid、进程名、级别、tag 与调用类和方法、消息
 * <p/>
 */
public final class DetailedLogFormatter implements ILogFormatter {

    private SimpleDateFormat dateFormat;
    private ILogDestination destination; // log writer
    public String tag;              // 默认tag
    private String processName;     // 进程名

    /**
     * Index into Thread.getStackTrace() used to pick the caller frame; it only holds while the
     * number of frames between the caller and getCallerMethod stays the same, so adding a wrapper
     * around log shifts it, and an index past the array end yields an empty caller string.
     */
    public int stackDepth = 8;      // 调用栈深度

    /**
     * context must be non-null because getApplicationContext is called on it; the application
     * context is used for the process lookup.
     */
    public DetailedLogFormatter(Context context, ILogDestination logDestination) {
        dateFormat = new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault());
        tag = "";
        processName = "";
        this.destination = DestinationWrapper.wrap(logDestination);
        // Runs once, so every line from this instance reuses the same process name.
        processName = getProcessName(context.getApplicationContext());
    }

    /**
     * Level 1 to 5 each select their own decoded label, and any other value falls to the default
     * label; the destination still receives the raw lvl.
     */
    @Override
    public void log(int lvl, String tag, String msg, Throwable t) {
        // log header
        StringBuilder logBuilder = new StringBuilder();
        String headerSeparator = StringDecoder.decodeString("").intern();
        String fieldSeparator = StringDecoder.decodeString("").intern();
        logBuilder.append(dateFormat.format(new java.util.Date()))
                .append(headerSeparator).append(android.os.Process.myPid())
                .append(fieldSeparator).append(processName).append(headerSeparator);

        // level
        switch (lvl) {
            case 1:
                logBuilder.append(StringDecoder.decodeString("").intern());
                break;
            case 2:
                logBuilder.append(StringDecoder.decodeString("").intern());
                break;
            case 3:
                logBuilder.append(StringDecoder.decodeString("").intern());
                break;
            case 4:
                logBuilder.append(StringDecoder.decodeString("").intern());
                break;
            case 5:
                logBuilder.append(StringDecoder.decodeString("").intern());
                break;
            default:
                logBuilder.append(StringDecoder.decodeString("").intern());
                break;
        }

        // tag + caller method
        logBuilder.append(fieldSeparator);
        // Called directly from log so that the stackDepth index counts from this call chain;
        // calling it from another method would pick a different frame.
        String callerMethod = getCallerMethod();
        // A non-empty tag argument wins; null or empty falls back to the instance tag, and if both
        // are empty only the caller method is written.
        String myTag = !TextUtils.isEmpty(tag) ? tag : this.tag;
        logBuilder.append(!TextUtils.isEmpty(myTag) ? myTag + StringDecoder.decodeString("").intern() + callerMethod : callerMethod);
        logBuilder.append(StringDecoder.decodeString("").intern());

        // message + callerFileLine
        String message = formatMessage(msg, t);
        logBuilder.append(message);

        // The terminator is appended only if the line does not already end with it, so a message
        // that already ends with it is not doubled.
        String line = logBuilder.toString();
        String lineEnd = StringDecoder.decodeString("").intern();
        if (!line.endsWith(lineEnd)) {
            line += lineEnd;
        }
        // The original tag argument, not the resolved myTag, is passed on, so it may be null or
        // empty here.
        destination.log(lvl, tag, line);
    }

    /**
     * 获取调用方法
     */
    private String getCallerMethod() {
        try {
            int idx = stackDepth;
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement element = stack[idx];
            String fullClassName = element.getClassName();
            // lastIndexOf returns -1 when the separator is absent, so -1 + 1 = 0 keeps the whole
            // class name.
            String className = fullClassName.substring(fullClassName.lastIndexOf(StringDecoder.decodeString("").intern()) + 1);
            String methodName = element.getMethodName();
            return String.format(StringDecoder.decodeString("").intern(), className, methodName);
        } catch (Throwable ignore) {
        }
        // Reached when the stack is shorter than stackDepth + 1 or any step throws, so the header
        // then carries an empty caller.
        return "";
    }

    /**
     * 获取进程名
     */
    private static String getProcessName(Context context) {
        // Decoded fallback returned when the lookup throws or no running process matches the pid.
        String processName = StringDecoder.decodeString("").intern();
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(StringDecoder.decodeString("").intern());
            // getRunningAppProcesses can return null; the loop then throws and the catch keeps the
            // fallback name.
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return processName;
    }

    /**
     * 格式化log msg
     *
     * @param msg 输出的信息
     * @param t   Throwable对象
     */
    private String formatMessage(String msg, Throwable t) {
        // With both present, the stack trace follows the message after a decoded separator.
        if (t != null && msg != null) {  // 同时存在时，msg在前，堆栈在后
            msg += StringDecoder.decodeString("").intern() + getStackTraceString(t);
        }
        if (t != null && msg == null) {
            msg = getStackTraceString(t);
        }
        // Null or empty text is replaced before trim, so trim never sees null.
        if (TextUtils.isEmpty(msg)) {
            msg = StringDecoder.decodeString("").intern();
        }

        // Trimming first lets leading or trailing whitespace not defeat the start/end checks
        // below.
        msg = msg.trim();

        // 针对json格式，尝试加上json排版
        if (msg.startsWith(StringDecoder.decodeString("").intern()) && msg.endsWith(StringDecoder.decodeString("").intern())) {
            // process json object
            try {
                // Pretty-prints with a two-space indent; if parsing fails, the trimmed text is
                // kept unchanged.
                msg = (new JSONObject(msg)).toString(2);
            } catch (Throwable e) {
                // ignore
            }
        }
        // Runs on the result of the object step, so text reformatted there is checked again
        // against these delimiters.
        if (msg.startsWith(StringDecoder.decodeString("").intern()) && msg.endsWith(StringDecoder.decodeString("").intern())) {
            // process json array
            try {
                msg = (new JSONArray(msg)).toString(2);
            } catch (Throwable e) {
                // ignore
            }
        }

        // Computed even when a throwable is present, but that result is then dropped.
        String fileLine = getCallerFileLine();
        if (t != null) {
            return msg;
        }

        // 无异常时在msg后追加调用位置
        String location = StringDecoder.decodeString("").intern() + fileLine;
        return msg + location;
    }

    /**
     * 获取 stackTrace 信息
     */
    private static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        // 遍历异常链
        for (Throwable throwable = t; throwable != null; throwable = throwable.getCause()) {
        }

        // printStackTrace writes the whole trace, cause chain included, into memory; the flush is
        // needed because the writer has no autoflush, and toString decodes with the platform
        // charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos, false);
        t.printStackTrace(pw);
        pw.flush();
        return baos.toString();
    }

    /**
     * 获取调用类与行号
     */
    private String getCallerFileLine() {
        try {
            int idx = stackDepth + 1; // called through formatMessage, one frame deeper than getCallerMethod
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement element = stack[idx];
            String fullClassName = element.getClassName();
            int lineNumber = element.getLineNumber();
            String className = fullClassName.substring(fullClassName.lastIndexOf(StringDecoder.decodeString("").intern()) + 1);
            // The line number may be negative when the frame has no line information.
            return String.format(StringDecoder.decodeString("").intern(), className + StringDecoder.decodeString("").intern(), lineNumber);
        } catch (Throwable ignore) {
        }
        return "";
    }
}
