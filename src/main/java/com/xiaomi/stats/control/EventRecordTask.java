/*
 * Records one exception event by handing it to StatsController.recordEvent, so the recording runs
 * on whichever thread or executor runs this task.
 */
package com.xiaomi.stats.control;

import com.xiaomi.stats.model.ExceptionRecord;

final class EventRecordTask implements Runnable {
    private final StatsController controller;
    private final ExceptionRecord record;

    EventRecordTask(StatsController controller, ExceptionRecord record) {
        this.controller = controller;
        this.record = record;
    }

    @Override
    public void run() {
        StatsController.recordEvent(controller, record);
    }
}
