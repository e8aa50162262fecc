package com.igexin.push.timer;

import com.igexin.base.core.task.Task;
import com.igexin.base.core.task.TaskQueue;

import java.util.concurrent.TimeUnit;

/**
 * A timer run by the task executor: {@link #run()} is its body; {@link #schedule(long, TimeUnit)} sets the next run.
 * A repeating timer keeps its last period; a single one ends after running.
 */
public abstract class BaseTimer extends Task {

    public boolean repeating;
    public volatile boolean running;
    protected final byte flag;

    protected BaseTimer(long delayMs, byte flag) {
        this.flag = flag;
        this.periodic = true;
        this.interval = delayMs;
        this.executeTime = System.currentTimeMillis() + delayMs;
    }

    /** Sets the next run after the delay (a queued timer is moved). */
    public void schedule(long delay, TimeUnit unit) {
        long ms = unit.toMillis(delay);
        TaskQueue<Task> queue = scheduler == null ? null : scheduler.queue;
        boolean queued = queue != null && queue.remove(this);
        interval = ms;
        executeTime = System.currentTimeMillis() + ms;
        if (queued) {
            queue.offer(this);
        }
    }

    @Override
    public void execute() {
        running = true;
        try {
            run();
        } finally {
            running = false;
        }
    }

    protected void run() {
    }

    public abstract int getTaskId();

    @Override
    public void finish() {
        periodic = repeating;
        super.finish();
    }

    @Override
    public void cancel() {
        super.cancel();
        onCancel();
    }

    public void onCancel() {
    }

    public void onResume() {
        cancelled = false;
    }
}
