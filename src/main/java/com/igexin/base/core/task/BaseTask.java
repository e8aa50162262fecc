package com.igexin.base.core.task;

/** A one-shot task with a type id; {@link #onFinish()} runs after it and {@link #dispose()} drops its data. */
public abstract class BaseTask extends Task {

    protected final int taskId;

    public BaseTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void execute() {
    }

    @Override
    public void finish() {
        super.finish();
        onFinish();
    }

    public void dispose() {
        userData = null;
    }

    public abstract int getTaskType();

    public void onFinish() {
    }
}
