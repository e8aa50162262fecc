/*
 * Turns each log call into a header and a body and passes them, with the level, to a wrapped
 * destination. The header is the tag, from the argument or else the instance field, joined with
 * the calling class and method read from the stack at index stackDepth. The body is the message
 * merged with any throwable's stack trace, trimmed, and pretty-printed if it parses as JSON. It is
 * followed by the caller's file and line only when there is no throwable.
 */
package com.getui.gtc.base.log.formatter;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.log.ILogDestination;
import com.getui.gtc.base.log.ILogFormatter;
import com.getui.gtc.base.log.util.DestinationWrapper;
import com.getui.gtc.base.log.file.DefaultDestination;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单行log format<br/>
 * 输出内容： tag + caller's class and method, 以及消息 <br/>
 */
public final class SimpleLogFormatter implements ILogFormatter {
    public String tag;
    private ILogDestination destination; // log writer
    /**
     * Stack-trace index of the caller frame; it must match the number of frames between the caller
     * and getCallerMethod.
     */
    public int stackDepth = 8;      // 调用栈深度

    public SimpleLogFormatter() {
        // Uses a DefaultDestination when none is supplied.
        this(new DefaultDestination());
    }

    public SimpleLogFormatter(ILogDestination logDestination) {
        tag = "";
        destination = DestinationWrapper.wrap(logDestination);
    }

    @Override
    public void log(int lvl, String tag, String msg, Throwable t) {
        // tag + caller' class and method
        String header = getCallerMethod();
        String myTag = !TextUtils.isEmpty(tag) ? tag : this.tag;
        // With no usable tag, the header is just the caller method, or empty when the frame lookup
        // failed.
        header = !TextUtils.isEmpty(myTag) ? myTag + StringDecoder.decodeString("").intern() + header : header;
        // message + caller' file and line
        String body = formatMessage(msg, t);
        // The built header takes the place of the tag argument, so destinations see caller details
        // there.
        destination.log(lvl, header, body);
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
            // When the separator is absent, -1 + 1 = 0 keeps the full class name.
            String className = fullClassName.substring(fullClassName.lastIndexOf(StringDecoder.decodeString("").intern()) + 1);
            String methodName = element.getMethodName();
            return String.format(StringDecoder.decodeString("").intern(), className, methodName);
        } catch (Throwable ignore) {
        }
        return "";
    }

    /**
     * 格式化log msg
     *
     * @param msg 输出的信息
     * @param t   Throwable对象
     */
    private String formatMessage(String msg, Throwable t) {
        if (t != null && msg != null) {  // 同时存在时，msg在前，堆栈在后
            // The stack trace is placed after the message, joined by a decoded separator.
            msg += StringDecoder.decodeString("").intern() + getStackTraceString(t);
        }
        if (t != null && msg == null) {
            msg = getStackTraceString(t);
        }
        // Null or empty text gets a decoded default so the trim below cannot fail.
        if (TextUtils.isEmpty(msg)) {
            msg = StringDecoder.decodeString("").intern();
        }

        msg = msg.trim();

        // 针对json格式，尝试加上json排版
        if (msg.startsWith(StringDecoder.decodeString("").intern()) && msg.endsWith(StringDecoder.decodeString("").intern())) {
            // process json object
            try {
                // Indent of two spaces; on parse failure the trimmed text stays as it was.
                msg = (new JSONObject(msg)).toString(2);
            } catch (Throwable e) {
                // ignore
            }
        }
        if (msg.startsWith(StringDecoder.decodeString("").intern()) && msg.endsWith(StringDecoder.decodeString("").intern())) {
            // process json array
            try {
                msg = (new JSONArray(msg)).toString(2);
            } catch (Throwable e) {
                // ignore
            }
        }

        // Evaluated before the throwable check, though its result is used only when t is null.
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

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // No autoflush, so the explicit flush below is what moves the trace into the buffer.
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
            // An out-of-range index is caught and yields an empty location.
            int idx = stackDepth + 1; // called through formatMessage, one frame deeper than getCallerMethod
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement element = stack[idx];
            String fullClassName = element.getClassName();
            int lineNumber = element.getLineNumber();
            String className = fullClassName.substring(fullClassName.lastIndexOf(StringDecoder.decodeString("").intern()) + 1);
            return String.format(StringDecoder.decodeString("").intern(), className + StringDecoder.decodeString("").intern(), lineNumber);
        } catch (Throwable ignore) {
        }
        return "";
    }
}
