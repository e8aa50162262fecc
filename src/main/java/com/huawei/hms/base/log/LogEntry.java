/*
 * Builds one log record: the constructor records the time, thread id, process id and the file and
 * line of a chosen stack frame, then callers append text to a message buffer. The record is
 * rendered only on request, by getHeader, getMessage or toString. The header is a bracketed block
 * of date, level name, detail, tag, pid:thread id and file:line, and the message is the buffered
 * text after one space. Because rendering is lazy, header fields changed after construction still
 * appear in the output.
 */
package com.huawei.hms.base.log;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One log record with its header fields.
 *
 */
public class LogEntry {
    /**
     * Collects appended text; appendMessage2 and appendThrowable both write here, and it is read
     * only when the entry is rendered.
     */
    public final StringBuilder message = new StringBuilder();
    public int level;
    public String fileName;
    /**
     * This default is kept when the constructor is given a null detail.
     */
    public String detail = StringDecoder.decodeString("").intern();
    public String tag;
    public int lineNumber;

    public long timestamp = 0;
    public long threadId = 0;
    public int pid;
    /**
     * Index into the current thread's stack trace; captureCaller uses it to pick the frame whose
     * file and line go into the header.
     */
    public int stackDepth;

    /**
     * Print Level
     *
     * @param logLevel log level
     * @return string
     */
    public static String levelName(int logLevel) {
        // Only the four matched levels get a name; others, such as Log.VERBOSE or Log.ASSERT, fall
        // to the numeric form, so 7 renders as "7".
        switch (logLevel) {

            case Log.DEBUG:
                return StringDecoder.decodeString("").intern();

            case Log.INFO:
                return StringDecoder.decodeString("").intern();

            case Log.WARN:
                return StringDecoder.decodeString("").intern();

            case Log.ERROR:
                return StringDecoder.decodeString("").intern();

            default:
                return String.valueOf(logLevel);
        }
    }


    /**
     * Instantiates a new Log entry.
     *
     * @param stackNo stack index of the calling frame
     * @param tag log tag
     * @param level log level
     * @param detail log detail
     */
    public LogEntry(int stackNo, String tag, int level, String detail) {
        this.stackDepth = stackNo;
        this.tag = tag;
        this.level = level;
        if (detail != null) {
            this.detail = detail;
        }
        // Runs during construction, so time, thread and caller reflect when the entry was created,
        // not when it is printed; stackDepth must already be set above.
        captureCaller();
    }

    /**
     * append Message
     *
     * @param messages messages
     * @return LogEntry log entry.
     */
    public <T> LogEntry appendMessage2(T messages) {
        message.append(messages);
        return this;
    }

    /**
     * append Throwable
     *
     * @param error error
     * @return log entry.
     */
    public LogEntry appendThrowable(Throwable error) {
        // Log.getStackTraceString returns an empty string for null, so a null error still adds a
        // trailing newline.
        appendMessage2('\n').appendMessage2(Log.getStackTraceString(error));
        return this;
    }

    /**
     * get Message
     *
     * @return String message
     */
    public String getMessage() {
        StringBuilder messageInner = new StringBuilder();
        appendMessage(messageInner);
        return messageInner.toString();
    }

    public final StringBuilder appendMessage(StringBuilder messageInner) {
        // The leading space lets header plus message read as "[...] text" when the two are
        // concatenated.
        messageInner.append(' ').append(message.toString());
        return messageInner;
    }

    public final LogEntry captureCaller() {
        timestamp = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        threadId = thread.getId();
        pid = android.os.Process.myPid();
        StackTraceElement[] stack = thread.getStackTrace();
        // If the stack is shallower than stackDepth, fileName stays null and lineNumber stays 0,
        // which the header prints as "null:0".
        if (stack.length > stackDepth) {
            StackTraceElement caller = stack[stackDepth];
            fileName = caller.getFileName();
            lineNumber = caller.getLineNumber();
        }
        return this;
    }

    public final StringBuilder appendHeader(StringBuilder message) {

        Locale locale = Locale.getDefault();
        // A new formatter is built on every call; SimpleDateFormat is not thread-safe, so no
        // instance is shared between threads logging at once.
        String datePattern = StringDecoder.decodeString("").intern();
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern,
            locale);

        message.append('[').append(sdf.format(timestamp));
        message.append(' ').append(levelName(level))
            .append('/').append(detail).append('/').append(tag);
        message.append(' ').append(pid).append(':').append(threadId);
        message.append(' ').append(fileName).append(':').append(lineNumber);
        message.append(']');
        return message;
    }

    /**
     * getHeader
     *
     * @return String
     */
    public String getHeader() {
        StringBuilder headerInner = new StringBuilder();
        appendHeader(headerInner);
        return headerInner.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Produces the same text as getHeader() followed by getMessage(), built in a single
        // buffer.
        appendHeader(stringBuilder);
        appendMessage(stringBuilder);
        return stringBuilder.toString();
    }
}
