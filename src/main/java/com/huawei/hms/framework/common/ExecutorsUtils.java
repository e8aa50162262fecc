/*
 * Creates cached thread pools whose daemon threads are named with a prefix and a counter.
 */
package com.huawei.hms.framework.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread pools with named daemon threads. */
public class ExecutorsUtils {
    public static ExecutorService newCachedThreadPool(final String threadNamePrefix) {
        // Each pool has its own counter, so thread names run prefix-1, prefix-2 and so on within
        // each pool.
        final AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadNamePrefix + '-' + count.incrementAndGet());
                // Daemon threads do not keep the JVM running once all other threads have ended.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
