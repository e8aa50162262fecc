/*
 * Two shared queues, a and b, wrap TaskExecutor.primary and secondary; callers pick a queue and
 * submit i tasks through a(i).
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.TaskExecutor;

/**
 * The two task queues, through {@link TaskExecutor}.
 */
public final class j {
    public static final j a = new j(TaskExecutor.primary);
    public static final j b = new j(TaskExecutor.secondary);

    private final TaskExecutor executor;

    private j(TaskExecutor executor) {
        this.executor = executor;
    }

    public void a(i task) {
        executor.execute(task);
    }
}
