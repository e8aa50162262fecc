package com.igexin.base.core.task;

/**
 * Test support: the executor holds events after a connect/disconnect event until a login ack passes. Tests that
 * drive the session without a gateway leave it held, so they open it again for the tests that follow.
 */
public final class EventGate {
    private EventGate() {
    }

    public static void open() {
        TaskExecutor.getInstance().pendingTasks.release();
    }
}
