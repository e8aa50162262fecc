package com.igexin.push.task;

import com.igexin.base.core.task.Task;

/** A one-shot background job for the task executor. */
public abstract class PushTask extends Task {

    @Override
    public abstract void execute();
}
