/*
 * Owns a single socket connection for the push client. A connect task opens the socket, and then a
 * packet reader and a packet sender run on the task executor. Every outcome is posted as a message
 * to the shared session handler. Sent tasks that carry a timeout are kept in a deadline-sorted
 * list guarded by syncLock, and a scheduled wake-up calls runDueTasks, which either reports an
 * expired task as an error or dispatches the earliest task. Errors and closes go through
 * scheduleRun, which posts one check message until clearScheduled or onResume clears the flag.
 */
package com.igexin.socket.conn;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.config.SdkConfig;
import com.igexin.log.DebugLog;
import com.igexin.push.codec.ClientModule;
import com.igexin.push.core.ClientSession;
import com.igexin.push.state.PushStateManager;
import com.igexin.push.util.DeviceInfo;
import com.igexin.socket.PacketCodec;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.socket.conn.listener.ReadListener;
import com.igexin.socket.conn.listener.SocketListener;
import com.igexin.socket.conn.listener.TaskListener;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ConnectionManager {
    /**
     * Static monitor that guards timedTasks and nextWakeTime, whether they are touched from
     * scheduleTask, the sender callbacks, clearTasks or runDueTasks.
     */
    static final Object syncLock = new Object();
    private static final String EMPTY_TAG = "";
    protected Lock lock;
    protected Condition queueNotEmpty;
    final Handler handler;
    /**
     * True while a check message is pending. scheduleRun uses it to post only one check, and
     * clearScheduled and onResume reset it.
     */
    private final AtomicBoolean scheduled;
    PacketReader reader;
    PacketSender writer;
    SocketConnectTask connector;
    Socket socket;
    /**
     * One-shot guard for finishIfIdle. It is set after the first teardown report and cleared by
     * onResume when a new connection is up.
     */
    boolean reconnecting;
    /**
     * Tasks awaiting their timeout, kept sorted by deadline so index 0 is the earliest. Access
     * only while holding syncLock.
     */
    final List<TimedTask> timedTasks;
    /**
     * Milliseconds until the next wake-up. It is reset from the head task's timeout when a task is
     * added, and runDueTasks only lowers it; a negative value counts as unset there.
     */
    long nextWakeTime;
    /**
     * Filled by enqueue, which signals queueNotEmpty under lock. clearTasks marks each entry done
     * and empties it.
     */
    protected ConcurrentLinkedQueue<TimedTask> pendingTasks;
    final Comparator<TimedTask> deadlineComparator;
    private PacketCodec config;

    private ConnectionManager() {
        scheduled = new AtomicBoolean(false);
        lock = new ReentrantLock();
        queueNotEmpty = lock.newCondition();

        timedTasks = new ArrayList<>();
        pendingTasks = new ConcurrentLinkedQueue<>();
        // Orders tasks by deadline (timeout + start time); null entries go last
        deadlineComparator = new Comparator<TimedTask>() {
            @Override
            public final int compare(TimedTask lhs, TimedTask rhs) {
                if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                } else if (Build.VERSION.SDK_INT >= 19) {
                    return Long.compare(lhs.timeoutSeconds + lhs.startTime, rhs.timeoutSeconds + rhs.startTime);
                } else {
                    if (lhs.timeoutSeconds + lhs.startTime > rhs.timeoutSeconds + rhs.startTime) {
                        return 1;
                    } else if (lhs.timeoutSeconds + lhs.startTime < rhs.timeoutSeconds + rhs.startTime) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        };
        // Every message this class posts goes through this handler, so connection events are
        // handled on the session's handler thread.
        handler = ClientSession.Holder.getInstance().handler;
    }

    public static ConnectionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * getInstance is called first so the session singleton exists before the state manager handles
     * the PRIMARY action.
     */
    private static void requestRestart() {
        ClientSession.Holder.getInstance();
        PushStateManager.handleAction(MessageIds.PRIMARY);
    }

    /**
     * getAndSet lets only the first caller after a reset post the check; later calls do nothing
     * until the flag goes back to false. Like every post here, the message code is the MessageIds
     * constant minus one.
     */
    final void scheduleRun() {
        if (!scheduled.getAndSet(true)) {
            handler.sendEmptyMessage(MessageIds.ACTION_CHECK - 1);
        }
    }

    /**
     * Only tasks with a positive timeout and a policy are tracked; all others are marked done at
     * once. For example, adding a 30-second task at time 1000 with offset 5000 to an empty list
     * sets nextWakeTime to 30000 and schedules a wake-up at 36000. If the list already held tasks,
     * the wake-up set earlier stays in place.
     */
    private void scheduleTask(TimedTask task) {
        if (task.timeoutSeconds > 0 && task.timeoutPolicy != null) {
            long time = System.currentTimeMillis();
            task.startTime = time;
            synchronized (syncLock) {
                timedTasks.add(task);
                Collections.sort(timedTasks, deadlineComparator);
                task.payload.getClass().getSimpleName();
                nextWakeTime = TimeUnit.SECONDS.toMillis(timedTasks.get(0).timeoutSeconds);
                if (nextWakeTime > 0) {
                    if (timedTasks.size() == 1) {
                        long offset = SdkConfig.scheduleOffset;
                        DebugLog.log(StringDecoder.decodeString("").intern() + task.toString()
                                + StringDecoder.decodeString("").intern() + task.payload.getClass().getName()
                                + StringDecoder.decodeString("").intern() + (nextWakeTime + offset));
                        TaskExecutor.getInstance().scheduleAt(time + nextWakeTime + offset);
                    }
                }
                timedTasks.size();
            }
            return;
        }
        task.markDone();
    }

    /**
     * Clears all tasks first. If there is nothing to close or everything has already finished, it
     * resets the check flag and reports a disconnect at once. Otherwise it cancels the parts, and
     * the report is left for a later pass.
     */
    private void tryShutdown() {
        clearTasks();
        // Because && binds tighter than ||, this reads as (all three null) || isAllClosed().
        // isAllClosed also drops the references when it returns true.
        if (connector == null && writer == null && reader == null || isAllClosed()) {
            clearScheduled();
            return;
        }
        closeAll();
    }

    /**
     * Starts a connect task only when there is no open socket and no connector already in flight;
     * otherwise it just logs both values.
     */
    private void connect() {
        boolean socketOpen = false;
        if (socket != null && !socket.isClosed()) {
            socketOpen = true;
        }
        if (!socketOpen && connector == null) {
            Object[] args = {};
            DebugLog.log(StringDecoder.decodeString("").intern(), args);
            connector = new SocketConnectTask(new SocketListener() {
                @Override
                public final void onFinish() {
                    handler.sendEmptyMessage(MessageIds.ACTION_CLOSE - 1);
                }

                @Override
                public final void onConnected(Socket socket) {
                    // The connected socket travels in msg.obj to the handler, which is expected to
                    // call onSocketConnected on its own thread.
                    Message msg = Message.obtain();
                    msg.obj = socket;
                    msg.what = MessageIds.ACTION_SOCKET_CONNECTED - 1;
                    handler.sendMessage(msg);
                }

                @Override
                public final void onException(Exception e) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                    scheduleRun();
                }

                @Override
                public final void onStop() {
                    handler.sendEmptyMessage(MessageIds.ACTION_STOPPED - 1);
                }
            });
            TaskExecutor.getInstance().submit(connector, true);
        } else {
            DebugLog.log(StringDecoder.decodeString("").intern() + socketOpen
                    + StringDecoder.decodeString("").intern() + connector);
        }
    }

    /**
     * Called only from isAllClosed once every part has finished. Clearing connector and socket
     * lets the next connect start fresh.
     */
    private void clearConnections() {
        if (writer != null) {
            writer.output = null;
            writer = null;
        }
        if (reader != null) {
            reader.input = null;
            reader = null;
        }
        connector = null;
        socket = null;
    }

    /**
     * Cancels each part without waiting for it. Closing the socket makes a blocked read or write
     * fail, so those tasks can end. Close errors are ignored, and references are kept until
     * isAllClosed sees everything finished.
     */
    final void closeAll() {
        Object[] args = {};
        DebugLog.log(StringDecoder.decodeString("").intern(), args);
        if (connector != null) {
            connector.cancel();
        }
        if (writer != null) {
            writer.cancel();
        }
        if (reader != null) {
            reader.cancel();
        }
        if (socket != null) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns true when each of connector, reader and writer is either absent or finished. A true
     * result also clears all references, so this call is not read-only.
     */
    final boolean isAllClosed() {
        if (connector == null || connector.finished) {
            if (reader == null || reader.finished) {
                if (writer == null || writer.finished) {
                    clearConnections();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After everything has closed, reports the disconnect only once per teardown; onResume re-arms
     * this.
     */
    private void finishIfIdle() {
        if (isAllClosed()) {
            if (!reconnecting) {
                clearScheduled();
                reconnecting = true;
            }
        }
    }

    private boolean isSocketOpen() {
        return socket != null && !socket.isClosed();
    }

    public final void enqueue(TimedTask task) {
        try {
            // unlock sits in its own try, so a failure in lock() cannot make the finally block
            // throw.
            lock.lock();
            pendingTasks.offer(task);
            // signalAll wakes every thread waiting on queueNotEmpty, which needs the lock taken
            // above.
            queueNotEmpty.signalAll();
        } catch (Exception e) {
        } finally {
            try {
                lock.unlock();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * On blacklisted brands the timed list and the scheduled wake-up are left alone. The pending
     * queue is always drained, and each task is marked done before removal.
     */
    public final void clearTasks() {
        if (!DeviceInfo.isBrandBlacklisted()) {
            TaskExecutor.getInstance().cancelScheduled();
            DebugLog.log(StringDecoder.decodeString("").intern());
            synchronized (syncLock) {
                if (!timedTasks.isEmpty()) {
                    for (TimedTask task : timedTasks) {
                        task.markDone();
                    }
                    timedTasks.clear();
                }
            }
        }
        if (!pendingTasks.isEmpty()) {
            for (TimedTask task : pendingTasks) {
                task.markDone();
            }
            pendingTasks.clear();
        }
    }

    /**
     * Stored for readers and writers created later, and pushed into the current ones so they
     * switch codec right away.
     */
    public final void setConfig(PacketCodec config) {
        this.config = config;
        if (reader != null) {
            reader.parser = config;
        }
        if (writer != null) {
            writer.codec = config;
        }
    }

    // An expired task triggers a reconnect; otherwise the earliest task is handed to the executor
    public final void runDueTasks(String scheduledBy) {
        // Skipped on blacklisted brands, matching onTaskSent, which tracks no tasks there.
        if (DeviceInfo.isBrandBlacklisted()) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (syncLock) {
            DebugLog.log(StringDecoder.decodeString("").intern() + scheduledBy + StringDecoder.decodeString("").intern());
            boolean hasDue = false;

            // Stops at the first expired task. Removing it inside the loop does no harm because
            // break follows at once. Each non-expired task before it can lower nextWakeTime to its
            // remaining time.
            for (int i = 0; i < timedTasks.size(); i++) {
                TimedTask task = timedTasks.get(i);
                if (task.timeoutPolicy.isExpired(now, task)) {
                    task.markDone();
                    task.timeoutPolicy.onExpired();
                    timedTasks.remove(task);
                    hasDue = true;
                    break;
                }
                long next = task.timeoutPolicy.getRemainingTime(now, task);
                if (nextWakeTime < 0 || nextWakeTime > next) {
                    nextWakeTime = next;
                }
            }

            TaskExecutor exec = TaskExecutor.getInstance();
            // Any pending wake-up is cancelled here; a new one is set only at the end, when tasks
            // remain.
            exec.cancelScheduled();
            // An expired task means no reply arrived in time, so it becomes a connection error
            // through onError, and no new wake-up is scheduled.
            if (hasDue) {
                DebugLog.log(StringDecoder.decodeString("").intern());
                onError();
                return;
            }

            // With nothing expired, the head (earliest deadline) is marked done, dispatched and
            // removed.
            if (timedTasks.size() > 0) {
                TimedTask task = timedTasks.get(0);
                task.markDone();
                exec.dispatch(task);
                timedTasks.remove(task);
                task.payload.getClass().getSimpleName();
                DebugLog.log(StringDecoder.decodeString("").intern() + task.toString()
                        + StringDecoder.decodeString("").intern() + task.payload.getClass().getSimpleName());
            }

            int size = timedTasks.size();
            DebugLog.log(StringDecoder.decodeString("").intern() + size);

            // Reschedules only when tasks remain and the delay is positive. For example, now
            // 10000, nextWakeTime 4000 and offset 1000 give a wake-up at 15000.
            if (size > 0) {
                if (nextWakeTime > 0) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + nextWakeTime);
                    exec.scheduleAt(now + nextWakeTime + SdkConfig.scheduleOffset);
                }
            }
        }
    }

    /**
     * Resetting the flag lets the next scheduleRun post again; then the DISCONNECT action is
     * reported.
     */
    public final void clearScheduled() {
        scheduled.set(false);
        ClientSession.Holder.getInstance();
        PushStateManager.handleAction(MessageIds.ACTION_DISCONNECT);
    }

    public final synchronized void sendTickMessage() {
        handler.sendEmptyMessage(MessageIds.ACTION_TICK - 1);
    }

    /**
     * If the connector still reports it is in progress, the socket is ignored. Otherwise the
     * reader is started before the writer, both with the current codec. Any exception here,
     * including a null connector or a stream error, leads to scheduleRun.
     */
    final void onSocketConnected(Socket socket) {
        try {
            if (connector.isInProgress()) return;
            this.socket = socket;
            reader = new PacketReader(new PacketInput(socket.getInputStream()), config);
            reader.closeListener = new ReadListener() {
                @Override
                public final void onFinish() {
                    handler.sendEmptyMessage(MessageIds.ACTION_CLOSE - 1);
                }

                @Override
                public final void onException(Exception e) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                    // A reader error whose message equals one fixed message goes to the client
                    // module's read-error handler; every other error leads to scheduleRun.
                    if (e.getMessage() != null && e.getMessage().equals(StringDecoder.decodeString("").intern())) {
                        ClientModule.Holder.getInstance().handleReadError();
                    } else {
                        scheduleRun();
                    }
                }

                @Override
                public final void onStop() {
                }
            };
            TaskExecutor.getInstance().submit(reader, true);
            writer = new PacketSender(new OutputWrapper(socket.getOutputStream()), config);
            writer.callback = new TaskListener() {
                @Override
                public final void onFinish() {
                    handler.sendEmptyMessage(MessageIds.ACTION_CLOSE - 1);
                }

                @Override
                public final void onException(Exception e) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                    scheduleRun();
                }

                @Override
                public final void onTaskSent(TimedTask task) {
                    if (DeviceInfo.isBrandBlacklisted()) return;
                    if (task.timeoutSeconds > 0 && task.timeoutPolicy != null) {
                        long time = System.currentTimeMillis();
                        task.startTime = time;
                        synchronized (syncLock) {
                            timedTasks.add(task);
                            Collections.sort(timedTasks, deadlineComparator);
                            task.payload.getClass().getSimpleName();
                            nextWakeTime = TimeUnit.SECONDS.toMillis(timedTasks.get(0).timeoutSeconds);

                            if (nextWakeTime > 0) {
                                if (timedTasks.size() == 1) {
                                    long offset = SdkConfig.scheduleOffset;
                                    DebugLog.log(StringDecoder.decodeString("").intern() + task.toString()
                                            + StringDecoder.decodeString("").intern() + task.payload.getClass().getName()
                                            + StringDecoder.decodeString("").intern() + (nextWakeTime + offset));
                                    TaskExecutor.getInstance().scheduleAt(time + nextWakeTime + offset);
                                }
                            }

                            timedTasks.size();
                        }
                        return;
                    }
                    task.markDone();
                }
            };
            TaskExecutor.getInstance().submit(writer, true);
            // a new connection: its close may tear down and reconnect again
            onResume();
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
            scheduleRun();
        }
    }

    /**
     * Builds and submits a reader in the same way onSocketConnected does, using the current codec.
     */
    private void startReader(Socket socket) throws IOException {
        reader = new PacketReader(new PacketInput(socket.getInputStream()), config);
        reader.closeListener = new ReadListener() {
            @Override
            public final void onFinish() {
                handler.sendEmptyMessage(MessageIds.ACTION_CLOSE - 1);
            }

            @Override
            public final void onException(Exception e) {
                DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                if (e.getMessage() != null && e.getMessage().equals(StringDecoder.decodeString("").intern())) {
                    ClientModule.Holder.getInstance().handleReadError();
                } else {
                    scheduleRun();
                }
            }

            @Override
            public final void onStop() {
            }
        };
        TaskExecutor.getInstance().submit(reader, true);
    }

    /**
     * Builds and submits a writer in the same way onSocketConnected does. Sent tasks with a
     * timeout go into timedTasks as in scheduleTask.
     */
    private void startWriter(Socket socket) throws IOException {
        writer = new PacketSender(new OutputWrapper(socket.getOutputStream()), config);
        writer.callback = new TaskListener() {
            @Override
            public final void onFinish() {
                handler.sendEmptyMessage(MessageIds.ACTION_CLOSE - 1);
            }

            @Override
            public final void onException(Exception e) {
                DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                scheduleRun();
            }

            @Override
            public final void onTaskSent(TimedTask task) {
                if (DeviceInfo.isBrandBlacklisted()) return;
                if (task.timeoutSeconds > 0 && task.timeoutPolicy != null) {
                    long time = System.currentTimeMillis();
                    task.startTime = time;
                    synchronized (syncLock) {
                        timedTasks.add(task);
                        Collections.sort(timedTasks, deadlineComparator);
                        task.payload.getClass().getSimpleName();
                        nextWakeTime = TimeUnit.SECONDS.toMillis(timedTasks.get(0).timeoutSeconds);

                        if (nextWakeTime > 0) {
                            if (timedTasks.size() == 1) {
                                long offset = SdkConfig.scheduleOffset;
                                DebugLog.log(StringDecoder.decodeString("").intern() + task.toString()
                                        + StringDecoder.decodeString("").intern() + task.payload.getClass().getName()
                                        + StringDecoder.decodeString("").intern() + (nextWakeTime + offset));
                                TaskExecutor.getInstance().scheduleAt(time + nextWakeTime + offset);
                            }
                        }

                        timedTasks.size();
                    }
                    return;
                }
                task.markDone();
            }
        };
        TaskExecutor.getInstance().submit(writer, true);
    }

    final synchronized void onResume() {
        // Posts the resume message. Clearing reconnecting lets finishIfIdle report the next
        // teardown.
        handler.sendEmptyMessage(MessageIds.ACTION_RESUME - 1);
        reconnecting = false;
        scheduled.set(false); // a check left pending by a failed attempt would hide this connection's drops
    }

    /**
     * Only logs and asks for a check. Repeated calls post at most one message while the flag is
     * set.
     */
    public final synchronized void onError() {
        DebugLog.log(StringDecoder.decodeString("").intern());
        scheduleRun();
    }

    /**
     * Handled the same as onError, so a close and an error both lead to one check message.
     */
    public final synchronized void onClose() {
        DebugLog.log(StringDecoder.decodeString("").intern());
        scheduleRun();
    }

    /** Hands the result of a connect attempt to the connection handler; a connected socket is also an event for the command handler. */
    static final class ConnectListener implements SocketListener {
        private final ConnectionManager manager;

        ConnectListener(ConnectionManager manager) {
            this.manager = manager;
        }

        @Override
        public void onFinish() {
            manager.handler.sendEmptyMessage(MessageIds.ACTION_CLOSE - 1);
        }

        @Override
        public void onConnected(Socket socket) {
            Message msg = Message.obtain();
            msg.obj = socket;
            msg.what = MessageIds.ACTION_SOCKET_CONNECTED - 1;
            manager.handler.sendMessage(msg);
            // Besides the handler message, a connect event is dispatched on the executor, and the
            // executor is woken so it handles the event promptly.
            com.igexin.base.core.task.TaskExecutor.getInstance().dispatch(new com.igexin.push.connect.event.ConnectEvent());
            com.igexin.base.core.task.TaskExecutor.getInstance().wakeUp();
        }

        @Override
        public void onException(Exception e) {
            DebugLog.log(EMPTY_TAG + e);
            manager.scheduleRun();
        }

        @Override
        public void onStop() {
            manager.handler.sendEmptyMessage(MessageIds.ACTION_STOPPED - 1);
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe. The session handler must exist by then.
     */
    static final class InstanceHolder {
        private static final ConnectionManager instance = new ConnectionManager();

        private InstanceHolder() {
        }
    }
}
