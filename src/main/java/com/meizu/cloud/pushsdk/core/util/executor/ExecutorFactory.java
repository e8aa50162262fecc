/*
 * Hands every caller one shared scheduled pool with two core threads named push-scheduled-0,
 * push-scheduled-1 and so on, created lazily on the first getExecutor call and typed as a plain
 * Executor.
 */
package com.meizu.cloud.pushsdk.core.util.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.meizu.cloud.pushsdk.executor.ThreadFactoryBuilder;

/**
 * The module's shared scheduled pool (retries and delayed work).
 */
public class ExecutorFactory {
    private static class Holder {
        private static final Executor EXECUTOR = Executors.newScheduledThreadPool(2,
                new ThreadFactoryBuilder().setNameFormat("push-scheduled-%d").build());
    }

    public static Executor getExecutor() {
        return Holder.EXECUTOR;
    }
}
