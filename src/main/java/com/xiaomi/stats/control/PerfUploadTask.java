package com.xiaomi.stats.control;

import com.xiaomi.push.ao;
import com.xiaomi.push.ScheduledJobManager;

/** Runs the performance upload job now, ahead of its period. */
final class PerfUploadTask extends ScheduledJobManager.Job {
    private final ao job;

    PerfUploadTask(StatsController controller, ao job) {
        this.job = job;
    }

    @Override
    public String getId() {
        return job.getId() + ".now";
    }

    @Override
    public void run() {
        job.run();
    }
}
