/*
 * Tests the singleton task executor. Submitted tasks run on its worker thread, and a task whose
 * execute throws fails without being dispatched. Periodic tasks are queued again after their
 * interval, and dispatched events reach the registered handler whose id matches theirs. EventQueue
 * is also tested directly for hold mode, in which only connect events and acks come out until
 * release. Because the executor outlives each test and may be left held, setUp starts it, releases
 * pending tasks and registers a handler for id 77 each time.
 */
package com.igexin.base.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.igexin.base.core.message.Message;
import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.base.core.task.api.EventHandler;
import com.igexin.push.connect.event.ConnectEvent;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.task.PushTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J1: the task executor runs tasks on its thread and hands events to the handler they name. */
@RunWith(RobolectricTestRunner.class)
public class TaskEngineTest {

    /** An event for the handler with id 77. */
    static final class Event extends Message {
        @Override
        public void reset() {
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public long getHandlerId() {
            return 77;
        }
    }

    /**
     * Static and copy-on-write, because the handler adds to it on the executor's thread while
     * tests read it.
     */
    static final List<Dispatchable> received = new CopyOnWriteArrayList<>();

    private final TaskExecutor executor = TaskExecutor.getInstance();

    @Before
    public void setUp() {
        executor.start(RuntimeEnvironment.getApplication());
        received.clear();
        // Released in case an earlier test left the queue held after a connect event, which would
        // keep every event here from reaching the handler.
        executor.pendingTasks.release();
        executor.register(new EventHandler() {
            @Override
            public long getId() {
                return 77;
            }

            @Override
            public boolean handle(Dispatchable d) {
                // Returning true is what leaves the event marked handled, as the first test
                // checks.
                received.add(d);
                return true;
            }
        });
    }

    /**
     * Polls every 10 ms for up to 3 seconds and returns either way; callers assert the condition
     * themselves afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void queuedTaskRunsOnSchedulerThreadAndEventReachesItsHandler() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        String[] thread = new String[1];
        PushTask task = new PushTask() {
            @Override
            public void execute() {
                thread[0] = Thread.currentThread().getName();
                ran.countDown();
            }
        };
        assertTrue(executor.submit(task, false, true));
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        // The latch opens inside execute, before the executor marks the task done, so done has to
        // be waited for separately.
        waitFor(() -> task.done);
        assertTrue(task.done);
        // The task ran on the executor's worker thread, not on the test thread.
        assertEquals(executor.worker.getName(), thread[0]);

        Event event = new Event();
        assertTrue(executor.dispatch(event));
        // Wakes the worker so it picks up the event just dispatched.
        executor.wakeUp();
        waitFor(() -> received.contains(event));
        assertEquals(1, received.size());
        assertTrue(event.isHandled());
        // Once handled, the same event is refused: dispatch returns false.
        assertFalse(executor.dispatch(event));
    }

    @Test
    public void failingTaskEndsWithoutReachingHandlers() throws Exception {
        CountDownLatch failure = new CountDownLatch(1);
        int[] runs = new int[1];
        PushTask task = new PushTask() {
            @Override
            public void execute() {
                runs[0]++;
                // The executor catches this and calls onFailure instead of handing the task on.
                throw new IllegalStateException("boom");
            }

            @Override
            public void onFailure() {
                super.onFailure();
                failure.countDown();
            }

            @Override
            public long getHandlerId() {
                return 77;
            }
        };
        executor.submit(task, false, true);
        assertTrue(failure.await(2, TimeUnit.SECONDS));
        waitFor(() -> task.done);
        // An extra pause gives any retry or dispatch time to happen, so the checks below show that
        // neither did.
        Thread.sleep(100);
        assertEquals(1, runs[0]);
        assertTrue(task.failed);
        assertTrue(task.done);
        // The task names handler 77, yet a failed task is never passed to it.
        assertFalse(received.contains(task));
    }

    @Test
    public void connectEventHoldsOtherEventsUntilAnAck() throws Exception {
        EventQueue queue = new EventQueue();
        Event plain = new Event();
        ConnectEvent connect = new ConnectEvent();
        AckPacket ack = new AckPacket();
        // In hold mode, plain events wait, while connect events and acks pass in arrival order;
        // once those two are out, poll gives null.
        queue.hold();
        queue.add(plain);
        queue.add(connect);
        queue.add(ack);
        assertEquals(connect, queue.poll());
        assertEquals(ack, queue.poll());
        assertEquals(null, queue.poll());
        queue.release();
        // After release, the held plain event comes out.
        assertEquals(plain, queue.poll());
    }

    @Test
    public void periodicTaskIsQueuedAgainWithItsPeriod() throws Exception {
        CountDownLatch twice = new CountDownLatch(2);
        PushTask task = new PushTask() {
            @Override
            public void execute() {
                twice.countDown();
            }
        };
        task.periodic = true;
        // A 50 ms interval starting now: two runs within the 2-second wait show that the task was
        // queued again.
        task.interval = 50;
        task.executeTime = System.currentTimeMillis();
        executor.submit(task, false, true);
        assertTrue(twice.await(2, TimeUnit.SECONDS));
        // A periodic task is not marked done after a run, since it goes back into the queue;
        // cancel stops further runs.
        assertFalse(task.done);
        task.cancel();
    }

    @Test
    public void asyncPeriodicTaskWaitsItsPeriodOnAWorker() throws Exception {
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        PushTask task = new PushTask() {
            @Override
            public void execute() {
                runs.incrementAndGet();
            }

            @Override
            public boolean isAsync() {
                return true;
            }
        };
        task.periodic = true;
        // With a 500 ms interval, the 200 ms pause after the first run falls inside the period, so
        // the count stays 1; the second run comes about 500 ms in, inside waitFor's 3 seconds.
        task.interval = 500;
        task.executeTime = System.currentTimeMillis();
        executor.submit(task, false, true);
        waitFor(() -> runs.get() >= 1);
        Thread.sleep(200);
        assertEquals(1, runs.get());
        waitFor(() -> runs.get() >= 2);
        // Cancelling right after the second run keeps the count at 2.
        task.cancel();
        assertEquals(2, runs.get());
    }
}
