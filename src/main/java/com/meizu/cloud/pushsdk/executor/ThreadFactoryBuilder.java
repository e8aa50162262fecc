/*
 * Collects a name format and a priority through chained setters; build copies both into a new
 * ThreadFactory, so later setter calls leave factories already built unchanged, and each factory
 * numbers its threads with its own counter from 0.
 */
package com.meizu.cloud.pushsdk.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a ThreadFactory whose threads carry a name (a format with one %d for the thread number) and a priority.
 */
public class ThreadFactoryBuilder {
    private String nameFormat;
    private int priority = Thread.NORM_PRIORITY;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactoryBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ThreadFactory build() {
        final String format = nameFormat;
        final int threadPriority = priority;
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                if (format != null && !format.isEmpty()) {
                    // With %d each thread takes the next count, so push-scheduled-%d names
                    // push-scheduled-0, then push-scheduled-1; without %d every thread gets the
                    // format as is.
                    thread.setName(format.contains("%d") ? String.format(format, count.getAndIncrement()) : format);
                }
                thread.setPriority(threadPriority);
                return thread;
            }
        };
    }
}
