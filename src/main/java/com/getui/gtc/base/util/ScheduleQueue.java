/*
 * One shared single-thread executor: tasks added from any thread run in submission order, never in
 * parallel.
 */
package com.getui.gtc.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background queue: tasks run one after another on one thread.
 */
public final class ScheduleQueue {
    private static final ScheduleQueue INSTANCE = new ScheduleQueue();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ScheduleQueue() {
    }

    public static ScheduleQueue getInstance() {
        return INSTANCE;
    }

    public void addSchedule(Runnable task) {
        // Returns at once; a task that throws ends only its own run, and the executor replaces its
        // thread for later tasks.
        executor.execute(task);
    }
}
