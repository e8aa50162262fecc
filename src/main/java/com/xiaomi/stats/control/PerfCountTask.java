/*
 * Scheduled job queued by StatsController.recordPerf. When it fires, it sums the pending perf
 * durations and, if the sum is above zero, queues a PerfFlushTask on the controller's
 * single-thread executor.
 */
package com.xiaomi.stats.control;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.push.ScheduledJobManager;

final class PerfCountTask extends ScheduledJobManager.Job {
    final StatsController controller;

    PerfCountTask(StatsController paramStatsController) {
        controller = paramStatsController;
    }

    @Override
    public final String getId() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    public final void run() {
        if (controller.countPerf() > 0) {
            controller.executor.execute(new PerfFlushTask(this));
        }
    }
}
