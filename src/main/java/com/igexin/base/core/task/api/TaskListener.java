package com.igexin.base.core.task.api;

import com.igexin.base.core.task.Task;

/** Told when a task has finished. */
public interface TaskListener {

    void onFinished(Task task);
}
