/*
 * Starts network request tasks on the shared two-thread pool and keeps a registry of AsyncTask
 * instances. newTask builds a RequestTask, logs the pool's load, then starts it on that pool.
 * addTask prunes tasks that have finished or were cancelled before recording a new one, so the
 * registry does not grow with dead entries.
 */
package com.huawei.updatesdk.tasks;

import android.os.AsyncTask;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.core.server.task.bean.ResponseCallback;
import com.huawei.updatesdk.server.task.RequestTask;
import com.huawei.updatesdk.service.bean.TaskRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskManager {

    /**
     * CopyOnWriteArrayList lets addTask remove entries while looping, since its iterator walks a
     * snapshot, and lets getTasks hand out the live list without extra locking.
     */
    private static List<AsyncTask> pendingTasks = new CopyOnWriteArrayList<>();

    public static RequestTask newTask(TaskRequest taskRequest, ResponseCallback responseCallback) {
        RequestTask requestTask = new RequestTask(taskRequest, responseCallback);
        runTask(requestTask, taskRequest);
        return requestTask;
    }

    public static List<AsyncTask> getTasks() {
        return pendingTasks;
    }

    public static void addTask(AsyncTask asyncTask) {
        if (asyncTask == null) {
            return;
        }
        for (AsyncTask existing : pendingTasks) {
            if (existing != null
                    && (existing.getStatus() == AsyncTask.Status.FINISHED
                    || existing.isCancelled())) {
                pendingTasks.remove(existing);
            }
        }
        pendingTasks.add(asyncTask);
    }

    private static void runTask(RequestTask requestTask, TaskRequest taskRequest) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decodeString("").intern());
        // Logs the active thread count and the total scheduled task count before the new task is
        // submitted; ThreadPoolExecutor reports both as approximate values.
        sb.append(ThreadPools.fixedPool.getActiveCount());
        sb.append(StringDecoder.decodeString("").intern());
        sb.append(ThreadPools.fixedPool.getTaskCount());
        com.huawei.updatesdk.core.common.log.impl.writer.Logger.info(
                StringDecoder.decodeString("").intern(), sb.toString());
        requestTask.start(ThreadPools.fixedPool);
    }
}
