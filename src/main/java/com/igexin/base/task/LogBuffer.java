/*
 * Collects log lines in memory while enabled and registers itself with the shared flush scheduler
 * when constructed; the scheduler's background thread later drains these lines into the file named
 * by filePath. The scheduler also reads cipherKey, maxLines and flushIntervalMs, and it resets
 * lastFlushTime after each flush it triggers.
 */
package com.igexin.base.task;

import android.os.SystemClock;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LogBuffer implements LogSink {
    public String cipherKey;
    public String filePath;
    final List<String> lines;
    private final Pattern datePattern = Pattern.compile(StringDecoder.decodeString("").intern());
    /**
     * Starts at construction time, so an idle buffer first becomes due one flushIntervalMs after
     * it is created.
     */
    long lastFlushTime = SystemClock.elapsedRealtime();
    public long flushIntervalMs = 30000L;
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * The scheduler checks this only every five seconds, so more lines than this can pile up
     * before a flush.
     */
    public int maxLines = 10;

    public LogBuffer() {
        // A copy-on-write list lets log() add lines on caller threads while the scheduler thread
        // removes them, without extra locking.
        this.lines = new CopyOnWriteArrayList();
        LogFlushScheduler instance = LogFlushScheduler.getInstance();
        if (!instance.buffers.contains(this)) {
            instance.buffers.add(this);
        }
    }

    /**
     * Called on every flush, so the file name can change over time. If datePattern matches, the
     * first match of a second pattern is replaced by the current time, formatted with capture
     * group 2 as the SimpleDateFormat pattern. Any error is printed and the input comes back
     * unchanged.
     */
    final String expandDatePlaceholder(String str) {
        try {
            Matcher matcher = this.datePattern.matcher(str);
            if (matcher.find()) {
                str = str.replaceFirst(StringDecoder.decodeString("").intern(), new SimpleDateFormat(matcher.group(2)).format(new Date()));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return str;
    }

    @Override
    public final void enableLog(boolean z) {
        this.enabled.set(z);
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled.get();
    }

    @Override
    public final void log(String str) {
        // Lines logged while disabled are dropped rather than queued.
        if (isEnabled()) {
            this.lines.add(str);
        }
    }
}
