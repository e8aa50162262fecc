package com.igexin.push.dispatch;

/** Receives the events (connected, disconnected, packets) that the task scheduler dispatches. */
public interface CommandListener {
    boolean handleEvent(Object event);
}
