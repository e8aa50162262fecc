package com.igexin.base.core.task;

import android.content.Context;

import com.igexin.push.codec.TimeoutCallback;
import com.igexin.push.packet.BasePacket;
import com.igexin.socket.conn.ConnectionManager;
import com.igexin.socket.conn.TimedTask;

/** The SDK's one task executor: the started {@link TaskScheduler}, plus the packet send path. */
public final class TaskExecutor extends TaskScheduler {

    private static final class Holder {
        static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    /** Starts the scheduler thread and its alarms once. */
    public synchronized void start(Context context) {
        init(context);
    }

    /** Runs the task now on this thread when runNow and not enqueue, else queues it (enqueue: in order of submission). */
    public boolean submit(Task task, boolean runNow, boolean enqueue) {
        return runOrEnqueue(task, runNow, enqueue);
    }

    /** Queues the task behind the ones submitted before it. */
    public boolean submit(Task task) {
        return enqueue(task, true);
    }

    /** Queues the task; it runs on a worker when {@link Task#isAsync()}. */
    public boolean submit(Task task, boolean async) {
        return enqueue(task, false);
    }

    /** Hands an event or finished task to the registered handlers (delivered when the worker wakes). */
    public boolean dispatch(Object event) {
        return handleObject(event);
    }

    public void wakeUp() {
        interruptWorker();
    }

    public void scheduleAt(long time) {
        scheduleTimeout(time);
    }

    public void cancelScheduled() {
        cancelTimeout();
    }

    /** Queues the packet for the socket writer; null when there is nothing to send. */
    public Object send(String address, long sessionId, BasePacket packet) {
        return sendWithTimeout(address, sessionId, packet, 0, null);
    }

    /** Queues the packet; its timeout (seconds) starts when it is written. Null when there is nothing to send. */
    public Object sendWithTimeout(String address, long sessionId, BasePacket packet, int timeoutSeconds,
                                  TimeoutCallback callback) {
        if (address == null || packet == null) {
            return null;
        }
        TimedTask task = new TimedTask(packet, timeoutSeconds, callback);
        task.userData = sessionId;
        ConnectionManager.getInstance().enqueue(task);
        return task;
    }
}
