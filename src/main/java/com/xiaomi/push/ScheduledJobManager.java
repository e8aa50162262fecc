package com.xiaomi.push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process's job scheduler: one-shot and periodic jobs, one at a time for each job id.
 */
public class ScheduledJobManager {
    private static volatile ScheduledJobManager instance;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private final Map<String, ScheduledFuture<?>> jobs = new HashMap<>();

    private ScheduledJobManager() {
    }

    public static ScheduledJobManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduledJobManager.class) {
                if (instance == null) {
                    instance = new ScheduledJobManager();
                }
            }
        }
        return instance;
    }

    /** Runs the job once after the delay, in place of a pending job with the same id. */
    public synchronized void schedule(Job job, int delaySec) {
        cancel(job.getId());
        jobs.put(job.getId(), executor.schedule(job, delaySec, TimeUnit.SECONDS));
    }

    /** Runs the job every periodSec seconds; false when a job with the same id is already scheduled. */
    public synchronized boolean schedulePeriodic(Job job, int periodSec, int delaySec) {
        ScheduledFuture<?> pending = jobs.get(job.getId());
        if (pending != null && !pending.isDone()) {
            return false;
        }
        jobs.put(job.getId(), executor.scheduleAtFixedRate(job, delaySec, periodSec, TimeUnit.SECONDS));
        return true;
    }

    /** Cancels the job with this id. */
    public synchronized void cancel(String jobId) {
        ScheduledFuture<?> pending = jobs.remove(jobId);
        if (pending != null) {
            pending.cancel(false);
        }
    }

    public static abstract class Job implements Runnable {
        /** The job's id. */
        public abstract String getId();
    }
}
