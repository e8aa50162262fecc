/*
 * Buffers log entries in memory and writes them in batches through LogFileWriter. Each logging
 * method echoes to logcat when debug is enabled, then, holding the pendingEntries lock, posts a
 * delayed flush if the buffer was empty, appends an entry, and flushes when the buffer reaches
 * maxBufferSize. flush copies and clears the buffer under the same lock, cancels pending delayed
 * flushes, and writes the copy on a single-thread executor or inline. The log directory defaults
 * to a path under external storage and can be replaced with setLogDirectory.
 */
package com.meizu.cloud.pushsdk.logging;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.executor.ThreadFactoryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A logger which caches all input log entries, and will be asynchronously flushed to a file in batches.
 */
class QueuedLogger implements LogWriter {

    /*
     * Frequency to write logs to the file
     */
    private long flushIntervalSeconds = 60;
    /*
     * Maximum buffer size of the logs
     */
    private int maxBufferSize = 10;

    /**
     * Controls only the logcat echo; entries are queued for the file whether or not it is set.
     */
    private boolean debugEnabled = false;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decodeString("").intern());
    /**
     * Logging methods and flush also lock this list explicitly, so size checks, appends and the
     * copy-and-clear stay atomic together.
     */
    private final List<LogEntry> pendingEntries = Collections.synchronizedList(new ArrayList<LogEntry>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + StringDecoder.decodeString("").intern();
    private final LogFileWriter fileWriter = new LogFileWriter();
    private final String processId = String.valueOf(android.os.Process.myPid());
    /**
     * One worker thread with an unbounded queue runs flushes one after another;
     * allowCoreThreadTimeOut in the constructor lets it exit after 30 idle seconds.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat(StringDecoder.decodeString("").intern()).build());


    public QueuedLogger() {
        this.executor.allowCoreThreadTimeOut(true);
    }

    private void appendEntry(LogEntry entry) {
        try {
            this.pendingEntries.add(entry);
        }catch (Exception e){
            Log.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + e.getMessage());
        }
    }

    /**
     * Only an entry arriving at an empty buffer posts a timer, e.g. entries at 0 s and 10 s are
     * both written by the flush posted at 0 s, which runs at 60 s.
     */
    private void scheduleFlush() {
        // start up the flush task
        if ( this.pendingEntries.size() == 0 ) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QueuedLogger.this.flush(true);
                }
            }, flushIntervalSeconds * 1000 );
        }
    }
    /**
     * The tenth entry triggers an asynchronous flush; the buffer is cleared later, on the executor
     * thread.
     */
    private void flushIfFull() {
        // flush early if over max buffer threshold
        if ( this.pendingEntries.size() == maxBufferSize ) {
            flush(true);
        }
    }

    @Override
    public void setLogDirectory(String directory) {
        this.logDirectory = directory;
    }

    @Override
    public void debug(String tag, String message) {
        if ( this.debugEnabled ) {
            // Catch-all for debug output
            Log.d(tag, message);
        }
        synchronized (this.pendingEntries) {
            // queue up the log request
            scheduleFlush();
            appendEntry(new LogEntry(StringDecoder.decodeString("").intern(), tag, message));
            flushIfFull();
        }
    }

    @Override
    public void error(String tag, String message, Throwable e) {
        if ( this.debugEnabled ) {
            // Catch-all for error output
            Log.e(tag, message, e);
        }
        synchronized (this.pendingEntries) {
            // queue up the log request
            scheduleFlush();
            // The stack trace text of e is appended to the message after a decoded string.
            appendEntry(new LogEntry(StringDecoder.decodeString("").intern(), tag, message + StringDecoder.decodeString("").intern() + Log.getStackTraceString(e)));
            flushIfFull();
        }
    }

    @Override
    public void flush(final boolean async) {
        Runnable flushCall= new Runnable() {
            @Override
            public void run() {
                List<LogEntry> workQueue;
                synchronized (pendingEntries) {
                    // make sure only 1 flush thread can synchronize on work queue at a time
                    mainHandler.removeCallbacksAndMessages(null);
                    // Copying under the lock and writing outside it lets logging go on while the
                    // file is written.
                    workQueue = new ArrayList<>(pendingEntries);
                    pendingEntries.clear();
                }
                try {
                    // Each flush reopens the file, so a time change can pick a new file name and
                    // trigger trimming; open or write failures drop this batch, as the buffer is
                    // already cleared.
                    fileWriter.open(logDirectory);
                    // Process everything in the work queue
                    for (LogEntry entry : workQueue) {
                        fileWriter.write(entry.line,entry.tag,entry.message);
                    }
                } catch (Exception e) {
                    // do nothing
                } finally {
                    try {
                        // Closing in finally flushes and releases the file even after a failed
                        // write.
                        fileWriter.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        };
        if ( async && this.executor != null ) {
            this.executor.execute(flushCall);
        } else {
            flushCall.run();
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    @Override
    public void info(String tag, String message) {
        if ( this.debugEnabled ) {
            // Catch-all for info output
            Log.i(tag, message);
        }
        synchronized (this.pendingEntries) {
            // queue up the log request
            scheduleFlush();
            appendEntry(new LogEntry(StringDecoder.decodeString("").intern(), tag, message));
            flushIfFull();
        }
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }

    @Override
    public void warn(String tag, String message) {
        if ( this.debugEnabled ) {
            // Catch-all for warning output
            Log.w(tag, message);
        }
        synchronized (this.pendingEntries) {
            // queue up the log request
            scheduleFlush();
            appendEntry(new LogEntry(StringDecoder.decodeString("").intern(), tag, message));
            flushIfFull();
        }
    }

    @Override
    public void logError(String tag, String message) {
        if ( this.debugEnabled ) {
            // Catch-all for error output
            Log.e(tag, message);
        }
        synchronized (this.pendingEntries) {
            // queue up the log request
            scheduleFlush();
            appendEntry(new LogEntry(StringDecoder.decodeString("").intern(), tag, message));
            flushIfFull();
        }
    }

    class LogEntry {
        final String line;
        final String tag;
        final String message;

        /**
         * The prefix is fixed when the entry is created: formatted time, process id and creating
         * thread id joined by decoded strings, then the level, so times reflect logging, not
         * flushing.
         */
        public LogEntry ( String level, String tag, String message ) {
            line = dateFormat.format(new Date()) + StringDecoder.decodeString("").intern() + processId + StringDecoder.decodeString("").intern() + Thread.currentThread().getId() + StringDecoder.decodeString("").intern() + level;
            this.tag = tag;
            this.message = message;
        }
    }
}
