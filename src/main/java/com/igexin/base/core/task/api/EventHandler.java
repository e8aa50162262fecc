package com.igexin.base.core.task.api;

/** Receives the events and finished tasks that the scheduler delivers. */
public interface EventHandler {

    long getId();

    boolean handle(Dispatchable dispatchable);
}
