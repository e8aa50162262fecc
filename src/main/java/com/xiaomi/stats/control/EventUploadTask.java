package com.xiaomi.stats.control;

import com.xiaomi.push.an;
import com.xiaomi.push.k;

/** Runs the event upload job now, ahead of its period. */
final class EventUploadTask extends k.a {
    private final an job;

    EventUploadTask(StatsController controller, an job) {
        this.job = job;
    }

    @Override
    public String a() {
        return job.a() + ".now";
    }

    @Override
    public void run() {
        job.run();
    }
}
