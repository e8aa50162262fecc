/*
 * Records one performance sample by handing it to StatsController.recordPerf, so the recording
 * runs on whichever thread or executor runs this task.
 */
package com.xiaomi.stats.control;

import com.xiaomi.stats.model.PerfRecord;

final class PerfRecordTask implements Runnable {
    private final StatsController controller;
    private final PerfRecord record;

    PerfRecordTask(StatsController controller, PerfRecord record) {
        this.controller = controller;
        this.record = record;
    }

    @Override
    public void run() {
        StatsController.recordPerf(controller, record);
    }
}
