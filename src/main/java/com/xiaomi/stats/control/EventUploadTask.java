package com.xiaomi.stats.control;

import com.xiaomi.push.EventUploadJob;
import com.xiaomi.push.ScheduledJobManager;

/** Runs the event upload job now, ahead of its period. */
final class EventUploadTask extends ScheduledJobManager.Job {
    private final EventUploadJob job;

    EventUploadTask(StatsController controller, EventUploadJob job) {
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
