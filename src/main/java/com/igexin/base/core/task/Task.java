package com.igexin.base.core.task;

import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.base.core.task.api.RetryPolicy;
import com.igexin.base.core.task.api.TaskListener;

import java.util.concurrent.TimeUnit;

/**
 * Base of every job the {@link TaskScheduler} runs. A one-shot task is done after it ran once; a periodic task
 * gets its next run time from {@link #interval} (an execute time of 0 on a periodic task means idle).
 */
public abstract class Task implements Dispatchable {

    public static TaskScheduler scheduler;

    public volatile long executeTime;
    public long createTime = System.currentTimeMillis();
    public int priority;
    public int groupId;
    public int queueId;
    public volatile boolean failed;
    public volatile boolean done;
    public volatile boolean cancelled;
    public volatile boolean stopped;
    public volatile boolean periodic;
    public Exception error;
    public Object userData;
    public TaskListener listener;
    /** Period of a periodic task in ms. */
    public long interval;
    protected byte state = TaskScheduler.STATE_NEW;
    protected int retryCount;
    protected RetryPolicy retryPolicy;
    private volatile boolean handled;

    public void setState(byte state) {
        this.state = state;
    }

    public void setDelay(long delay, TimeUnit unit) {
        executeTime = System.currentTimeMillis() + unit.toMillis(delay);
    }

    public void setRetry(int count, RetryPolicy policy) {
        retryCount = count;
        retryPolicy = policy;
    }

    public void prepare() {
        failed = false;
        error = null;
        state = TaskScheduler.STATE_RUNNING;
    }

    public abstract void execute() throws Exception;

    public void afterExecute() {
    }

    /** Called after a run: a periodic task is set to run again, any other task is done. */
    public void finish() {
        if (periodic && interval > 0 && !cancelled) {
            executeTime = System.currentTimeMillis() + interval;
        } else {
            done = true;
            state = TaskScheduler.STATE_DONE;
        }
        if (done && listener != null) {
            listener.onFinished(this);
        }
    }

    public void onException() {
    }

    /** A failed run is retried after the retry policy's delay while retries are left, else the task ends. */
    public void onFailure() {
        state = TaskScheduler.STATE_FAILED;
        if (retryCount > 0 && retryPolicy != null) {
            retryCount--;
            executeTime = System.currentTimeMillis() + retryPolicy.getDelay(retryCount);
        } else if (periodic && interval > 0 && !cancelled) {
            executeTime = System.currentTimeMillis() + interval;
        } else {
            done = true;
        }
    }

    public boolean isAsync() {
        return false;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public int getKind() {
        return -1;
    }

    @Override
    public boolean isHandled() {
        return handled;
    }

    @Override
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public long getHandlerId() {
        return 0;
    }
}
