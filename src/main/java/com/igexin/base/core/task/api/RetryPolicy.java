package com.igexin.base.core.task.api;

/** Gives the delay before a failed task runs again. */
public interface RetryPolicy {

    long getDelay(int attempt);
}
