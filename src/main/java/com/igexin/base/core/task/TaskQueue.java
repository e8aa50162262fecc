/*
 * Keeps tasks in a PriorityQueue, with every access under one ReentrantLock. offer signals the
 * lock's condition, so a thread waiting in poll re-checks the head. poll sleeps until the head's
 * executeTime has passed and asks the scheduler for a wake-up at that time, once for each distinct
 * time.
 */
package com.igexin.base.core.task;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/** The scheduler's time-ordered task queue; {@link #poll()} waits for the head to be due. */
public class TaskQueue<T extends Task> {

    public final PriorityQueue<T> tasks;
    public final AtomicInteger sequence = new AtomicInteger();
    /**
     * Holds the executeTime for which a wake-up was last requested; it is reset to 0 while the
     * queue is empty.
     */
    public final AtomicLong nextWakeTime = new AtomicLong();
    private final TaskScheduler scheduler;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();

    @SuppressWarnings("unchecked")
    public TaskQueue(Comparator comparator, TaskScheduler scheduler) {
        // poll looks only at the head, so the comparator has to put the earliest executeTime
        // first, or a later task blocks earlier ones.
        this.tasks = new PriorityQueue<>(11, comparator);
        this.scheduler = scheduler;
    }

    public boolean offer(T task) {
        lock.lock();
        try {
            boolean added = tasks.offer(task);
            // Wakes every waiting poller, so a newly added task that is due earlier cuts the
            // current wait short.
            changed.signalAll();
            return added;
        } finally {
            lock.unlock();
        }
    }

    /** The next due task, or null when the waiting thread is interrupted. */
    public T poll() {
        lock.lock();
        try {
            while (true) {
                T head = tasks.peek();
                if (head == null) {
                    nextWakeTime.set(0);
                    changed.await();
                    continue;
                }
                // For example, a head due at 10,500 ms when the time is 10,000 ms gives a delay of
                // 500, and the thread waits up to 500 ms.
                long delay = head.executeTime - System.currentTimeMillis();
                if (delay <= 0) {
                    return tasks.poll();
                }
                // getAndSet returns the time requested before, so looping again for the same head
                // after an early wake does not ask for a second wake-up.
                if (nextWakeTime.getAndSet(head.executeTime) != head.executeTime && scheduler != null) {
                    scheduler.scheduleWake(head.executeTime);
                }
                // The wait can end early, through a signal from offer or spuriously; the loop
                // reads the head again every time.
                changed.await(delay, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Interruption makes poll return null instead of a task.
            return null;
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(T task) {
        lock.lock();
        try {
            // PriorityQueue.remove matches with equals and removes a single instance.
            return tasks.remove(task);
        } finally {
            lock.unlock();
        }
    }

    public boolean contains(T task) {
        lock.lock();
        try {
            return tasks.contains(task);
        } finally {
            lock.unlock();
        }
    }

    public boolean containsType(Class cls) {
        lock.lock();
        try {
            for (T t : tasks) {
                if (cls.isInstance(t)) {
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /** Drops every queued task of the given class (or a subclass). */
    public void removeByClass(Class cls) {
        lock.lock();
        try {
            // The iterator's remove keeps the heap valid; the iteration order is not priority
            // order.
            for (Iterator<T> it = tasks.iterator(); it.hasNext(); ) {
                if (cls.isInstance(it.next())) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
