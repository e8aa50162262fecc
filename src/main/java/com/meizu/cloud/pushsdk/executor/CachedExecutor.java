/*
 * Process-wide pool that hands each task to an idle thread or starts a new one: the
 * SynchronousQueue holds no tasks and the thread limit is Integer.MAX_VALUE, so nothing waits, and
 * threads idle for 60 seconds exit, letting the pool shrink to zero.
 */
package com.meizu.cloud.pushsdk.executor;

import apkmanager.stringen.v1.StringDecoder;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CachedExecutor implements Executor {

    private final ThreadPoolExecutor executor;

    private CachedExecutor() {
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactoryBuilder().setNameFormat(StringDecoder.decodeString("").intern()).build()
        );
    }

    private static class Holder {
        private static CachedExecutor instance = new CachedExecutor();
    }

    public static CachedExecutor getInstance() {
        return CachedExecutor.Holder.instance;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
