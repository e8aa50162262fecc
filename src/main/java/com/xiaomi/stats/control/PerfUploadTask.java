package com.xiaomi.stats.control;

import com.xiaomi.push.ao;
import com.xiaomi.push.k;

/** Runs the performance upload job now, ahead of its period. */
final class PerfUploadTask extends k.a {
    private final ao job;

    PerfUploadTask(StatsController controller, ao job) {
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
