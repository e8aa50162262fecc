package com.xiaomi.stats.control;

import com.xiaomi.push.PerfUploadJob;
import com.xiaomi.push.ScheduledJobManager;

/** Runs the performance upload job now, ahead of its period. */
final class PerfUploadTask extends ScheduledJobManager.Job {
    private final PerfUploadJob job;

    PerfUploadTask(StatsController controller, PerfUploadJob job) {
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
