/*
 * Process-wide executor whose single non-expiring worker drains an unbounded LinkedBlockingQueue
 * in submission order, with its thread requested at Thread.MAX_PRIORITY from the factory builder.
 * The instance is created on the first getInstance call, when the JVM initializes Holder.
 */
package com.meizu.cloud.pushsdk.executor;

import apkmanager.stringen.v1.StringDecoder;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadExecutor implements Executor {

    private final ThreadPoolExecutor executor;

    private SingleThreadExecutor() {
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactoryBuilder().setPriority(Thread.MAX_PRIORITY).setNameFormat(StringDecoder.decodeString("").intern()).build()
        );
    }

    private static class Holder {
        private static SingleThreadExecutor instance = new SingleThreadExecutor();
    }

    public static SingleThreadExecutor getInstance() {
        return SingleThreadExecutor.Holder.instance;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
