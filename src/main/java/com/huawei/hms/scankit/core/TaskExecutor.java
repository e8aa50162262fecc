/*
 * Runs scan tasks in the background on four shared, independent serial queues. Each instance owns
 * one ThreadPoolExecutor with at most one worker, so tasks on the same instance run one at a time
 * in submission order. Tasks on different instances may run concurrently.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public ThreadPoolExecutor executor;
    public static TaskExecutor primary = new TaskExecutor();
    public static TaskExecutor secondary = new TaskExecutor();
    public static TaskExecutor tertiary = new TaskExecutor();
    public static TaskExecutor quaternary = new TaskExecutor();

    public TaskExecutor() {
        long keepAliveTime = 60000;
        // Single worker thread with a bounded queue of pending tasks
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(5000);
        executor =
            new ThreadPoolExecutor(0, 1, keepAliveTime, TimeUnit.MILLISECONDS, queue);
    }

    public void execute(ScanTask task) {
        try {
            executor.execute(new SafeTask(task));
        } catch (RejectedExecutionException e) {
            Logger2.warn(
                StringDecoder.decodeString("")
                    .intern(),
                StringDecoder.decodeString("")
                    .intern());
        }
    }

    /**
     * Wraps each task so that an Exception thrown by it is logged instead of killing the worker
     * thread. Errors are not caught.
     */
    private static class SafeTask implements Runnable {
        public Runnable task;

        public SafeTask(Runnable runnable) {
            task = runnable;
        }

        @Override
        public void run() {
            // A null task is silently skipped.
            if (task != null) {
                try {
                    task.run();
                } catch (Exception e) {
                    Logger2.warn(
                        StringDecoder.decodeString("")
                            .intern(),
                        StringDecoder.decodeString("")
                            .intern());
                }
            }
        }
    }
}
