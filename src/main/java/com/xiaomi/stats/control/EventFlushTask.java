package com.xiaomi.stats.control;

/** Writes the pending event records to files. */
final class EventFlushTask implements Runnable {
    private final EventCountTask task;

    EventFlushTask(EventCountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.controller.eventCallback.flushMessages();
    }
}
