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
public class k {
    private static volatile k instance;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private final Map<String, ScheduledFuture<?>> jobs = new HashMap<>();

    private k() {
    }

    public static k a(Context context) {
        if (instance == null) {
            synchronized (k.class) {
                if (instance == null) {
                    instance = new k();
                }
            }
        }
        return instance;
    }

    /** Runs the job once after the delay, in place of a pending job with the same id. */
    public synchronized void a(a job, int delaySec) {
        a(job.a());
        jobs.put(job.a(), executor.schedule(job, delaySec, TimeUnit.SECONDS));
    }

    /** Runs the job every periodSec seconds; false when a job with the same id is already scheduled. */
    public synchronized boolean a(a job, int periodSec, int delaySec) {
        ScheduledFuture<?> pending = jobs.get(job.a());
        if (pending != null && !pending.isDone()) {
            return false;
        }
        jobs.put(job.a(), executor.scheduleAtFixedRate(job, delaySec, periodSec, TimeUnit.SECONDS));
        return true;
    }

    /** Cancels the job with this id. */
    public synchronized void a(String jobId) {
        ScheduledFuture<?> pending = jobs.remove(jobId);
        if (pending != null) {
            pending.cancel(false);
        }
    }

    public static abstract class a implements Runnable {
        /** The job's id. */
        public abstract String a();
    }
}
