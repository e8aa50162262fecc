/*
 * Stand-in for the task library's TaskCompletionSource (outside code, not in any registry here): it keeps the one
 * result or exception set on it.
 */
package com.huawei.hmf.tasks;

public class TaskCompletionSource<T> {
    private boolean complete;

    private T result;

    private Exception exception;

    public synchronized void setResult(T value) {
        if (!complete) {
            complete = true;
            result = value;
        }
    }

    public synchronized void setException(Exception error) {
        if (!complete) {
            complete = true;
            exception = error;
        }
    }

    /** The completion, for whoever waits on it. */
    public TaskCompletionSource<T> getTask() {
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
