/*
 * Runs tasks in execute-time and priority order on a dedicated scheduler thread, passes async
 * tasks to a growable worker pool, and delivers failed tasks and other dispatchable events to
 * registered handlers. Tasks enter a TaskQueue through enqueue or runOrEnqueue. SchedulerThread
 * polls that queue, runs synchronous tasks inline and offers again any that are neither cancelled
 * nor done. Events go into pendingTasks through handleObject, and drainTasks passes them to
 * handlers under the shared lock. As a broadcast receiver the class uses AlarmManager alarms and
 * registered actions to re-arm wakeups, interrupt the scheduler thread and run due tasks, which
 * needs init to have run with a Context.
 */
package com.igexin.base.core.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.net.NetworkTask;
import com.igexin.socket.conn.ConnectionManager;
import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.base.core.task.api.EventHandler;
import com.igexin.base.core.task.api.RetryPolicy;
import com.igexin.base.core.task.api.TaskListener;
import com.igexin.push.connect.event.ConnectEvent;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.packet.DataPacket;
import com.igexin.push.connect.packet.UrgentPacket;
import com.igexin.push.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The instance is given twice to the TaskQueue constructor, and its compare method orders the Task
 * objects in that queue.
 */
public class TaskScheduler extends BroadcastReceiver implements Comparator {


    /**
     * Byte state codes; the scheduler loop switches on NEW (prepare a polled task), IDLE (execute
     * it inline), READY (poll the next task) and RUNNING.
     */
    static final byte STATE_NEW = -1;

    static final byte STATE_IDLE = 0;

    static final byte STATE_READY = 1;

    static final byte STATE_RUNNING = 2;

    static final byte STATE_FAILED = -128;

    static final byte STATE_DONE = 7;

    protected static final String RESERVED_NAME = "";

    protected static final String RESERVED_KEY = "";

    protected static final String RESERVED_VALUE = "";

    /**
     * Guards the callbacks map: drainTasks holds it for each delivery, and register only uses
     * tryLock on it.
     */
    final ReentrantLock lock = new ReentrantLock();

    /**
     * Handlers keyed by their id; register refuses a second handler with an id already present.
     */
    final HashMap<Long, EventHandler> callbacks = new HashMap<>(7);
    /**
     * Holds events and failed tasks until drainTasks delivers them; connect and disconnect events
     * hold it, and a delivered AckPacket releases it.
     */
    final EventQueue pendingTasks = new EventQueue();
    public final TaskScheduler.SchedulerThread worker;
    public final TaskQueue<Task> queue = new TaskQueue<>(this, this);
    public static final String ACTION_PREFIX = "";
    public static final String LOG_TAG = "";
    /**
     * 2000 ms, the fallback offset used by scheduleWake and scheduleTimeout when they get a
     * negative time.
     */
    public static final long DEFAULT_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    public String packageAction;
    public boolean started = false;
    public PowerManager powerManager;
    /**
     * Set true by init and by one broadcast action, false by another; scheduleWake only sets an
     * alarm while it is true.
     */
    public volatile boolean active;
    public AlarmManager alarmManager;
    public PendingIntent wakePendingIntent;
    public Intent wakeIntent;
    volatile long lastWakeTime;
    public PendingIntent timeoutPendingIntent;
    public Intent timeoutIntent;

    /**
     * The scheduler thread is created here but only started by init, and the static Task.scheduler
     * is pointed at the newest instance.
     */
    protected TaskScheduler() {
        worker = new TaskScheduler.SchedulerThread();
        Task.scheduler = this;
    }

    /**
     * Gives the same order as compare: the earlier executeTime first, with ties passed to
     * compareTasks2.
     */
    private static int compareTasks(Task o1, Task o2) {
        if (o1.executeTime < o2.executeTime) {
            return -1;
        } else {
            return o1.executeTime > o2.executeTime ? 1 : compareTasks2(o1, o2);
        }
    }

    /**
     * Tie-break for equal execute times: a higher priority sorts first, then the earlier
     * createTime, then the hashCode difference. For example, priorities 5 and 3 return -1, so the
     * priority 5 task comes first.
     */
    private static int compareTasks2(Task o1, Task o2) {
        if (o1.priority > o2.priority) {
            return -1;
        } else if (o1.priority < o2.priority) {
            return 1;
        } else if (o1.createTime < o2.createTime) {
            return -1;
        } else {
            return o1.createTime > o2.createTime ? 1 : o1.hashCode() - o2.hashCode();
        }
    }

    /**
     * Cancels the wake alarm and swallows any failure, so it is harmless when init skipped
     * creating the alarm objects.
     */
    private void cancelWake() {
        try {
            if (wakePendingIntent != null) {
                alarmManager.cancel(wakePendingIntent);
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Stores the delay in milliseconds on the worker, for example 3 SECONDS becomes 3000.
     */
    private void setTimeout(int delay, TimeUnit timeUnit) {
        worker.lastActive = TimeUnit.MILLISECONDS.convert(delay, timeUnit);
    }


    /**
     * Runs once, guarded by started. On a brand for which isBrandBlacklisted is true, no system
     * service, receiver or PendingIntent is set up and active stays false, so scheduleWake does
     * nothing and scheduleTimeout returns early; the scheduler thread is started either way.
     */
    protected void init(Context context) {
        if (!started) {
            if (!DeviceInfo.isBrandBlacklisted()) {
                powerManager = (PowerManager) context.getSystemService(StringDecoder.decodeString("").intern());
                active = true;
                alarmManager = (AlarmManager) context.getSystemService(StringDecoder.decodeString("").intern());
                String rootPrefix = StringDecoder.decodeString("").intern();
                // This action is built from the same prefix and package name as wakeIntent below,
                // so a fired wake alarm comes back to onReceive.
                context.registerReceiver(this, new IntentFilter(rootPrefix + context.getPackageName()));

                context.registerReceiver(this, new IntentFilter(StringDecoder.decodeString("").intern() + context.getPackageName()));

                context.registerReceiver(this, new IntentFilter(StringDecoder.decodeString("").intern()));
                context.registerReceiver(this, new IntentFilter(StringDecoder.decodeString("").intern()));
                packageAction = StringDecoder.decodeString("").intern() + context.getPackageName();
                context.registerReceiver(this, new IntentFilter(packageAction));

                wakeIntent = new Intent(rootPrefix + context.getPackageName());
                // The request code hashCode() keeps this PendingIntent apart from the timeout one
                // at hashCode()+2, and FLAG_UPDATE_CURRENT reuses an existing one with the same
                // code.
                wakePendingIntent = PendingIntent.getBroadcast(context, hashCode(),
                        wakeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                hashCode();

                // Uses packageAction, so when the timeout alarm fires it lands in the branch of
                // onReceive that calls ConnectionManager.runDueTasks.
                timeoutIntent = new Intent(packageAction);
                timeoutPendingIntent = PendingIntent.getBroadcast(context, hashCode() + 2,
                        timeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                hashCode();
            }

            worker.start();

            try {
                // Yielding gives the newly started thread a chance to run before started is set.
                Thread.yield();
            } catch (Throwable ignored) {
            }
            started = true;
        }
    }

    /**
     * A kind strictly between Integer.MIN_VALUE and 0 is cast to Task. A failed task is never
     * offered to the callback and yields false, and a task the callback accepts is finished here.
     * Kinds 0 to MAX_VALUE-1 are handed to the callback as they are, and the two extreme values
     * always return false.
     */
    private static boolean tryDispatch(Dispatchable element, EventHandler callback) {
        int priority = element.getKind();
        boolean success = false;
        // negative kinds are tasks, non-negative kinds are plain events
        if (priority > Integer.MIN_VALUE && priority < 0) {
            Task t = (Task) element;
            if (!t.failed) {
                success = callback.handle(element);
            }
            if (success) {
                t.finish();
            }
            return success;
        } else if (priority >= 0 && priority < Integer.MAX_VALUE) {
            return callback.handle(element);
        } else {
            return false;
        }
    }

    private boolean contains(Task task) {
        return queue != null && queue.contains(task);
    }

    /**
     * Sets queue id, state, user data, listener, a millisecond delay and the retry policy before
     * enqueue, so the task is fully configured when the comparator first sees it.
     */
    private boolean enqueueTask(Task task, boolean enqueue, int queueId, long delayMs, byte state, Object userData, TaskListener listener, int retryCount, RetryPolicy retryStrategy) {
        Objects.requireNonNull(task);
        task.queueId = queueId;
        task.setState(state);
        task.userData = userData;
        task.listener = listener;
        task.setDelay(delayMs, TimeUnit.MILLISECONDS);
        task.setRetry(retryCount, retryStrategy);
        return enqueue(task, enqueue);
    }

    private boolean containsClass(Class cls) {
        return queue != null && queue.containsType(cls);
    }

    /**
     * Clears the queue's backing collection directly and reports true whenever a queue exists.
     */
    private boolean clearQueue() {
        if (queue != null) {
            queue.tasks.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The time is wall-clock milliseconds for alarm type 0, RTC_WAKEUP. A negative value becomes
     * now plus 2000 ms, so -1 at now=1000 arms the alarm at 3000. Below API 19 set is used;
     * otherwise setExact is tried and set is the fallback if it throws. Nothing is armed when
     * wakePendingIntent is null.
     */
    public final void scheduleWake(long wakeTime) {
        if (active) {
            DebugLog.log(StringDecoder.decodeString("").intern() + new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault()).format(new Date(wakeTime)));
            if (wakeTime < 0) {
                wakeTime = System.currentTimeMillis() + DEFAULT_DELAY_MS;
            }

            try {
                if (this.wakePendingIntent != null) {
                    if (Build.VERSION.SDK_INT < 19) {
                        alarmManager.set(0, wakeTime, wakePendingIntent);
                    } else {
                        try {
                            alarmManager.setExact(0, wakeTime, wakePendingIntent);
                        } catch (Throwable ignored) {
                            alarmManager.set(0, wakeTime, wakePendingIntent);
                        }
                    }
                }
            } catch (Throwable e) {
                DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
            }
        }
    }

    /**
     * tryLock makes this return false at once, without waiting, when drainTasks or another caller
     * holds the lock. A duplicate id also returns false and leaves the first handler in place.
     */
    public final boolean register(EventHandler handler) {
        ReentrantLock lock = this.lock;
        if (lock.tryLock()) {
            boolean callbackResult;
            try {
                if (callbacks.containsKey(handler.getId())) return false;
                callbacks.put(handler.getId(), handler);
                callbackResult = true;
            } catch (Throwable e) {
                DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                callbackResult = false;
            } finally {
                lock.unlock();
            }
            return callbackResult;
        }
        return false;
    }

    /**
     * Orders by ascending executeTime and hands ties to compareTasks2. For two tasks both due at
     * 500 with priorities 1 and 4, the priority 4 task comes first.
     */
    @Override
    public int compare(Object o1, Object o2) {
        Task task1 = (Task) o1;
        Task task2 = (Task) o2;
        if (task1.executeTime < task2.executeTime) {
            return -1;
        } else {
            return task1.executeTime > task2.executeTime ? 1 : compareTasks2(task1, task2);
        }
    }

    /**
     * Done or cancelled tasks are rejected with false. With flag false the priority is 0. With
     * flag true it is the next sequence number, for example 5 when the sequence stood at 4, so
     * later flagged tasks win ties over earlier ones. An urgent packet with flag true takes
     * MAX_VALUE; with flag false it stays 0. The result is whatever queue.offer returns.
     */
    public final boolean enqueue(Task task, boolean flag) {
        Objects.requireNonNull(task);
        boolean isActive = false;
        int priority = 0;
        if (!task.done && !task.cancelled) {
            task.getClass().getName();
            TaskQueue<Task> queue = this.queue;
            // tasks carrying an urgent packet go to the front of the queue
            if (task instanceof NetworkTask && ((NetworkTask) task).packet instanceof UrgentPacket) {
                if (flag) {
                    priority = Integer.MAX_VALUE;
                }
            } else if (flag) {
                priority = queue.sequence.incrementAndGet();
            }
            task.priority = priority;
            isActive = queue.offer(task);
        }

        return isActive;
    }

    /**
     * Stopped tasks are refused. Only runImmediately=true with enqueue=false runs the task on the
     * caller's thread. (true, true) enqueues with flag true, and both combinations with
     * runImmediately=false enqueue with flag false.
     */
    public final boolean runOrEnqueue(Task task, boolean runImmediately, boolean enqueue) {
        Objects.requireNonNull(task);
        if (task.stopped) {
            return false;
        }
        if (!runImmediately || enqueue) {
            return enqueue(task, enqueue && runImmediately);
        }

        task.prepare();
        try {
            task.execute();
            task.afterExecute();

            return true;
        } catch (Exception e) {
            // On failure the task is passed through handleObject into pendingTasks, and the
            // scheduler thread is interrupted so it can drain it; finish in the finally block is
            // skipped for failed tasks.
            task.failed = true;
            task.error = e;
            task.onException();
            task.onFailure();
            handleObject(task);
            interruptWorker();
        } finally {
            if (!task.failed) {
                task.finish();
            }
        }
        return false;
    }

    /**
     * Returns false for null and for an event already marked handled, and throws
     * ClassCastException for anything not Dispatchable. An accepted event is marked unhandled,
     * queued on pendingTasks and returns true, but it is not delivered until drainTasks runs.
     */
    public final boolean handleObject(Object obj) {
        if (obj == null) {
            return false;
        }
        obj.getClass().getName();
        obj.hashCode();
        try {
            if (obj instanceof DataPacket) {
                obj.getClass().getName();
                obj.hashCode();
            }
        } catch (Exception ignored) {
        }
        obj.getClass().getName();
        obj.hashCode();
        DebugLog.log(StringDecoder.decodeString("").intern() + obj.getClass().getName()
                + StringDecoder.decodeString("").intern() + obj.hashCode());
        if (!(obj instanceof Dispatchable)) {
            throw new ClassCastException(StringDecoder.decodeString("").intern());
        }
        Dispatchable event = (Dispatchable) obj;
        if (event.isHandled()) {
            return false;
        }
        event.setHandled(false);
        // Connect and disconnect events call hold on pendingTasks before being added; the matching
        // release is the one drainTasks performs after it delivers an AckPacket.
        if (obj instanceof ConnectEvent || obj instanceof DisconnectEvent) {
            pendingTasks.hold();
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        }
        pendingTasks.add(event);
        return true;
    }

    /**
     * Works like scheduleWake but arms timeoutPendingIntent and does not check active. It returns
     * at once on blacklisted brands, where init never created the alarm objects.
     */
    public final void scheduleTimeout(long wakeUpTime) {
        if (DeviceInfo.isBrandBlacklisted()) return;
        DebugLog.log(StringDecoder.decodeString("").intern() + new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault()).format(new Date(wakeUpTime)));
        long currentTime = wakeUpTime < 0 ? System.currentTimeMillis() + DEFAULT_DELAY_MS : wakeUpTime;
        try {
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(0, currentTime, timeoutPendingIntent);
            } else {
                try {
                    alarmManager.setExact(0, currentTime, timeoutPendingIntent);
                } catch (Exception ignored) {
                    alarmManager.set(0, currentTime, timeoutPendingIntent);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public final void cancelTimeout() {
        try {
            if (this.timeoutPendingIntent != null) {
                alarmManager.cancel(timeoutPendingIntent);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The interrupt is the signal runOrEnqueue, pool workers and onReceive use to wake the
     * scheduler thread; it is skipped while an interrupt is already pending.
     */
    protected final void interruptWorker() {
        if (worker != null && !worker.isInterrupted()) {
            worker.interrupt();
        }
    }

    /**
     * Delivers every pending event one at a time under the lock. Each is marked handled before
     * dispatch, so handleObject refuses to queue it again.
     */
    final void drainTasks() {
        while (!pendingTasks.isEmpty()) {
            Dispatchable e = pendingTasks.poll();
            if (e == null) return;
            e.setHandled(true);

            ReentrantLock lock = this.lock;
            lock.lock();
            boolean result = false;
            try {
                if (!callbacks.isEmpty()) {
                    long h = e.getHandlerId();
                    // id 0 means any registered handler may take the event
                    if (h == 0) {
                        for (EventHandler handler : callbacks.values()) {
                            result = tryDispatch(e, handler);
                            if (result) break;
                        }
                    } else {
                        // A non-zero id reaches only the handler with that id; if none is
                        // registered the event is dropped with result false.
                        EventHandler handler = callbacks.get(h);
                        if (handler != null) {
                            result = tryDispatch(e, handler);
                        }
                    }
                }
            } catch (Throwable err) {
                DebugLog.log(StringDecoder.decodeString("").intern() + err.toString());
            } finally {
                // A task that no handler accepted, or whose dispatch threw, is still finished
                // here; tryDispatch finishes the ones that were accepted.
                if (!result) {
                    int priority = e.getKind();
                    if (priority > Integer.MIN_VALUE && priority < 0) {
                        Task t = (Task) e;
                        t.finish();
                    }
                }

                lock.unlock();
            }

            if (e instanceof AckPacket) {
                pendingTasks.release();
                DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            }
        }
    }

    /**
     * The first action marks the scheduler active and re-arms the wake alarm if the queue has a
     * positive next wake time. The second marks it inactive, and two action prefixes only
     * interrupt the scheduler thread. The packageAction branch, reached by the timeout alarm, runs
     * due connection tasks and swallows their exceptions. The checks run in this order, so the
     * first match wins.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (StringDecoder.decodeString("").intern().equals(action)) {
            active = true;
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            if (queue.nextWakeTime.get() > 0) {
                scheduleWake(queue.nextWakeTime.get());
            }
        } else if (StringDecoder.decodeString("").intern().equals(intent.getAction())) {
            active = false;
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        } else if (intent.getAction().startsWith(StringDecoder.decodeString("").intern())
                || intent.getAction().startsWith(StringDecoder.decodeString("").intern())) {
            Calendar.getInstance().getTime().toLocaleString();
            DebugLog.log(StringDecoder.decodeString("").intern() + active);
            interruptWorker();
        } else if (packageAction.equals(intent.getAction())) {
            Calendar calendar = Calendar.getInstance();
            Log.i(TaskScheduler.LOG_TAG, StringDecoder.decodeString("").intern() + calendar.getTime().toLocaleString());
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
            try {
                DebugLog.log(StringDecoder.decodeString("").intern());
                ConnectionManager.getInstance().runDueTasks(packageAction);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Single scheduler thread; pool is created on the first async task, lastActive is written by
     * setTimeout, and clearing running ends the loop.
     */
    public final class SchedulerThread extends Thread {

        TaskScheduler.WorkerPool pool;
        long lastActive;
        long lastIdle;
        volatile boolean running = true;

        public SchedulerThread() {
            setName(StringDecoder.decodeString("").intern());
        }

        private static void idle() {
        }

        @Override
        public final void run() {
            // Priority -2 is Android's THREAD_PRIORITY_FOREGROUND level.
            android.os.Process.setThreadPriority(-2);

            TaskQueue<Task> queue = TaskScheduler.this.queue;

            // Starting in READY makes the first pass poll the queue.
            int state = TaskScheduler.STATE_READY;
            Task element = null;

            while (running) {
                switch (state) {
                    // Prepares the polled task. Async tasks leave this thread for the pool, and
                    // synchronous ones fall through to IDLE to run here.
                    case STATE_NEW:
                        try {
                            element.prepare();
                            element.getClass().getName();
                            element.hashCode();
                            boolean periodic = element.periodic;
                            long executeTime = element.executeTime;
                            if (element.isAsync()) {
                                if (pool == null) {
                                    pool = new TaskScheduler.WorkerPool();
                                }
                                element.getClass().getName();
                                WorkerPool workerPool = pool;
                                if (element == null) {
                                    throw new NullPointerException();
                                }
                                // tasks with a group id go to the worker already serving that group
                                if (element.groupId != 0) {
                                    WorkerPool.Worker worker;
                                    ReentrantLock poolLock = workerPool.poolLock;
                                    poolLock.lock();
                                    try {
                                        worker = workerPool.workers.get(element.groupId);
                                        if (worker != null) {
                                            worker.queue.offer(element);
                                            element = null;
                                            state = STATE_READY;
                                            continue;
                                        }
                                    } finally {
                                        poolLock.unlock();
                                    }
                                }
                                // coreSize is 0 by default, so tryAddWorker never adds a worker.
                                // The SynchronousQueue offer succeeds only when an idle worker is
                                // waiting in take. Otherwise a new worker is started with this
                                // task as its first task, so the first async task always creates a
                                // thread.
                                if (!(workerPool.activeCount < workerPool.coreSize && workerPool.tryAddWorker(element))) {
                                    if (workerPool.queue.offer(element)) {
                                        if (workerPool.activeCount == 0) {
                                            workerPool.ensureWorker();
                                        }
                                    } else {
                                        workerPool.addWorkerWithMax(element);
                                    }
                                }
                                element = null;
                                state = STATE_READY;
                                continue;
                            }
                            // A periodic task with execute time 0 is logged and skipped without
                            // running or being queued again.
                            if (element.periodic && element.executeTime == 0) {
                                DebugLog.log(StringDecoder.decodeString("").intern() + element + StringDecoder.decodeString("").intern());
                                state = STATE_READY;
                                continue;
                            }
                        } catch (Exception e) {
                            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                            state = STATE_READY;
                            continue;
                        }
                        // falls through: the task runs on this thread

                    case STATE_IDLE:
                        try {
                            element.execute();
                            element.afterExecute();
                        } catch (Exception e) {
                            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                            element.failed = true;
                            element.error = e;
                            element.onFailure();
                            element.onException();
                            pendingTasks.add(element);
                        } finally {
                            drainTasks();

                            if (!element.failed) {
                                element.finish();
                            }

                            if (!element.cancelled && !element.done) {
                                element.priority = 0;
                                queue.offer(element);
                            }
                        }
                        element = null;
                        state = STATE_READY;
                        // falls through: fetch the next task

                    case STATE_READY:
                        try {
                            element = queue.poll();
                            element.getClass().getSimpleName();
                        } catch (Exception ignored) {
                        }

                        if (element != null) {
                            if (!element.cancelled && !element.stopped) {
                                state = STATE_NEW;
                            } else {
                                element = null;
                            }
                            continue;
                        }
                        // An empty poll leaves the switch, so pending events are drained before
                        // polling again.
                        break;
                    case STATE_RUNNING:
                        break;
                    default:
                        continue;
                }

                drainTasks();
                state = STATE_READY;
            }

            // Reached only after running is cleared; any queued tasks are discarded.
            queue.tasks.clear();
        }
    }

    /**
     * Thread pool with 0 core threads, no maximum, a 60 second keep-alive and a SynchronousQueue
     * hand-off, so idle threads are reused and new ones started on demand. The workers map pins a
     * group id to one Worker, so tasks of a group run one after another on that thread.
     */
    final class WorkerPool {

        /**
         * Guards the workers map and changes to activeCount; thread starts happen after it is
         * released.
         */
        final ReentrantLock poolLock;
        final BlockingQueue<Task> queue;
        final HashMap<Integer, Worker> workers;
        volatile int coreSize;
        volatile long keepAliveNanos;
        volatile int maxSize;
        ThreadFactory factory;
        volatile int activeCount;

        public WorkerPool() {
            this.poolLock = new ReentrantLock();
            this.queue = new SynchronousQueue<>();
            this.workers = new HashMap<>();
            this.keepAliveNanos = TimeUnit.SECONDS.toNanos(60L);
            this.coreSize = 0;
            this.factory = new WorkerPool.NamedThreadFactory();
            this.maxSize = Integer.MAX_VALUE;
        }

        /**
         * Same routing as the scheduler thread's async branch: a task whose group already has a
         * worker joins that worker's own queue, and the others go through the core, hand-off and
         * new-worker steps.
         */
        private void submit(Task task) {
            Objects.requireNonNull(task);
            if (task.groupId != 0) {
                ReentrantLock poolLock = this.poolLock;
                poolLock.lock();

                try {
                    Worker assignedWorker = workers.get(task.groupId);
                    if (assignedWorker != null) {
                        assignedWorker.queue.offer(task);
                        return;
                    }
                } finally {
                    poolLock.unlock();
                }
            }

            if (this.activeCount < this.coreSize && tryAddWorker(task)) {
                return;
            }
            if (this.queue.offer(task)) {
                if (this.activeCount == 0) {
                    ensureWorker();
                }
            } else {
                addWorkerWithMax(task);
            }
        }

        /**
         * The same routing without the group lookup.
         */
        private void dispatch(Task task) {
            if (this.activeCount < coreSize && tryAddWorker(task)) {
                return;
            }
            if (queue.offer(task)) {
                if (this.activeCount == 0) {
                    ensureWorker();
                }
            } else {
                addWorkerWithMax(task);
            }
        }

        /**
         * Called with poolLock held. It records a grouped task's worker in the map and counts the
         * thread only if the factory returned one; the caller starts it after unlocking.
         */
        private Thread createWorker(Task task) {
            Worker worker = new Worker(task);
            if (task != null && task.groupId != 0) {
                workers.put(task.groupId, worker);
            }
            Thread t = factory.newThread(worker);
            if (t != null) {
                ++activeCount;
            }
            return t;
        }

        /**
         * Allows at least one worker even with coreSize 0, since it uses max(coreSize, 1), but
         * only while the shared queue is not empty.
         */
        final void ensureWorker() {
            Thread t = null;
            ReentrantLock poolLock = this.poolLock;
            poolLock.lock();
            try {
                if (activeCount < Math.max(coreSize, 1) && !queue.isEmpty()) {
                    t = createWorker(null);
                }
            } finally {
                poolLock.unlock();
            }

            if (t != null) {
                t.start();
            }
        }

        final boolean tryAddWorker(Task task) {
            Thread t = null;
            ReentrantLock poolLock = this.poolLock;
            poolLock.lock();
            try {
                if (activeCount < coreSize) {
                    t = createWorker(task);
                }
            } finally {
                poolLock.unlock();
            }
            if (t != null) {
                t.start();
                return true;
            }
            return false;
        }

        /**
         * Called when a worker's loop ends, with activeCount decremented first. If that was the
         * last worker and the shared queue still has tasks, a replacement starts. If the worker's
         * own group queue still has tasks, true is returned so it keeps running. Otherwise its
         * group mapping is removed and false ends it.
         */
        final boolean removeWorker(Worker worker) {
            ReentrantLock poolLock = this.poolLock;
            poolLock.lock();

            boolean isQueueEmpty = true;
            try {
                if (--this.activeCount == 0 && !queue.isEmpty()) {
                    Thread t = createWorker(null);
                    if (t != null) t.start();
                } else if (!worker.queue.isEmpty()) {
                    return true;
                }
                isQueueEmpty = false;
                workers.remove(worker.id);
            } finally {
                poolLock.unlock();
            }

            return isQueueEmpty;
        }

        /**
         * While activeCount exceeds coreSize, which always holds with coreSize 0, a worker waits
         * at most keepAliveNanos. Null then ends its run loop, and interrupts are ignored and
         * retried.
         */
        final Task take() {
            while (true) {
                try {
                    Task task = activeCount > coreSize ?
                            queue.poll(keepAliveNanos, TimeUnit.NANOSECONDS) : queue.take();

                    if (task != null) {
                        return task;
                    } else if (queue.isEmpty()) {
                        return null;
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }

        /**
         * Starts a thread for the task unless maxSize is reached; returns false when no thread was
         * created.
         */
        final boolean addWorkerWithMax(Task task) {
            Thread t = null;
            ReentrantLock poolLock = this.poolLock;
            poolLock.lock();
            try {
                if (activeCount < maxSize) {
                    t = createWorker(task);
                }
            } finally {
                poolLock.unlock();
            }

            if (t != null) {
                t.start();
                return true;
            }

            return false;
        }


        /**
         * Pool thread body; queue receives further tasks of the group it serves, and id is that
         * group id, or 0 while not pinned.
         */
        final class Worker implements Runnable {
            final BlockingQueue<Task> queue;
            volatile boolean running;
            Task firstTask;
            Task current;
            volatile int id;

            public Worker(Task firstTask) {
                this.firstTask = firstTask;
                this.queue = new LinkedBlockingQueue<>();
            }

            private void reset() {
                this.queue.clear();
                this.current = null;
            }

            /**
             * The worker adopts the group id of the first task it runs. A failure goes through
             * handleObject and an interrupt so the scheduler thread drains it. Repeats are
             * enqueued with flag false and so get priority 0.
             */
            private void runTask(Task task) {
                if (id == 0) {
                    id = task.groupId;
                }

                for (boolean execute = true; execute; ) {
                    try {
                        task.execute();
                        task.afterExecute();
                    } catch (Exception e) {
                        DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                        task.failed = true;
                        task.error = e;
                        task.onFailure();
                        task.onException();
                        handleObject(task);
                        interruptWorker();
                    } finally {
                        if (!task.failed) {
                            task.finish();
                        }

                        // a periodic task with a due time is queued again for it
                        if (!task.cancelled && task.periodic && task.executeTime != 0) {
                            TaskScheduler.this.enqueue(task, false);
                        }
                    }
                    execute = false;
                }
            }

            /**
             * Only a pinned worker waits here, for up to keepAliveNanos. Emptiness is checked
             * again under poolLock because the scheduler thread looks up and offers to a group
             * worker while holding that lock, so a task offered just before cannot be lost. On
             * timeout the worker unpins and returns null.
             */
            private Task pollTask() {
                while (id != 0) {
                    try {
                        Task task = queue.poll(keepAliveNanos, TimeUnit.NANOSECONDS);
                        if (task != null) return task;
                        else if (queue.isEmpty()) {
                            ReentrantLock poolLock = WorkerPool.this.poolLock;
                            poolLock.lock();
                            try {
                                if (queue.isEmpty()) {
                                    workers.remove(id);
                                    id = 0;
                                    return null;
                                }
                            } finally {
                                poolLock.unlock();
                            }
                        }
                    } catch (InterruptedException ignored) {
                    }
                }

                return null;
            }

            /**
             * Task sources are tried in order: the first task, then the group queue, then the
             * shared hand-off queue. The loop ends when both polls return null, and removeWorker
             * then decides whether the outer loop runs again; reset clears the group queue on
             * exit.
             */
            @Override
            public final void run() {
                boolean keepRunning = true;

                while (keepRunning) {
                    try {
                        Task task = firstTask;
                        firstTask = null;

                        while (task != null || null != (task = pollTask()) || null != (task = WorkerPool.this.take())) {
                            current = null;
                            runTask(task);
                            current = task;
                            task = null;
                        }
                    } catch (Exception e) {
                        DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
                    } finally {
                        keepRunning = removeWorker(this);
                        if (!keepRunning) {
                            reset();
                        }
                    }
                }
            }


        }

        /**
         * Gives each new thread the decoded name prefix followed by a counter starting at 1.
         */
        final class NamedThreadFactory implements ThreadFactory {
            final AtomicInteger counter = new AtomicInteger(0);

            public NamedThreadFactory() {
            }

            @Override
            public final Thread newThread(Runnable runnable) {
                return new Thread(runnable, StringDecoder.decodeString("").intern() + this.counter.incrementAndGet());
            }
        }
    }
}
