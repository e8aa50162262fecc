package com.xiaomi.stats.control;

import com.xiaomi.push.an;
import com.xiaomi.push.ScheduledJobManager;

/** Runs the event upload job now, ahead of its period. */
final class EventUploadTask extends ScheduledJobManager.Job {
    private final an job;

    EventUploadTask(StatsController controller, an job) {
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
