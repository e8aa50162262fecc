/*
 * Holds two shared executors whose threads are named with a per-pool prefix followed by a running
 * number.
 */
package com.huawei.updatesdk.tasks;

import apkmanager.stringen.v1.StringDecoder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class ThreadPools {

    /**
     * Two core and two maximum threads with an unbounded queue: at most two tasks run at once and
     * the rest wait in order. The 10-second keep-alive does not apply to core threads unless core
     * timeout is enabled.
     */
    public static final ThreadPoolExecutor fixedPool = new ThreadPoolExecutor(2, 2, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue(),
            new NamedThreadFactory(StringDecoder.decodeString("").intern()));

    /**
     * Has no core threads, so idle workers end after 5 seconds and the pool holds no threads while
     * unused.
     */
    public static final ThreadPoolExecutor cachedPool = new ThreadPoolExecutor(0, 2, 5,
            TimeUnit.SECONDS, new LinkedBlockingQueue(),
            new NamedThreadFactory(StringDecoder.decodeString("").intern()));

    private static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadCounter;

        private String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.threadCounter = new AtomicInteger();
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.namePrefix);
            sb.append(StringDecoder.decodeString("").intern());
            // The counter starts at 0 and is incremented before use, so the first thread of a pool
            // ends in 1 and the second in 2.
            sb.append(this.threadCounter.incrementAndGet());
            return new Thread(runnable, sb.toString());
        }
    }
}
