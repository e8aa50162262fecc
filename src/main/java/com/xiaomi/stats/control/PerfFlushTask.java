package com.xiaomi.stats.control;

/** Writes the pending performance records to files. */
final class PerfFlushTask implements Runnable {
    private final PerfCountTask task;

    PerfFlushTask(PerfCountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.controller.perfCallback.flush();
    }
}
