package com.getui.gtc.task;

import com.getui.gtc.plugin.StubManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The core's periodic background work: the registered SDKs' plugin configs are refreshed every 6 hours.
 */
public final class TaskScheduler {
    static final long PERIOD_HOURS = 6;
    private static ScheduledExecutorService executor;

    private TaskScheduler() {
    }

    public static synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "gtc-task");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                StubManager.InstanceHolder.getInstance().refreshAll();
            }
        }, PERIOD_HOURS, PERIOD_HOURS, TimeUnit.HOURS);
    }
}
