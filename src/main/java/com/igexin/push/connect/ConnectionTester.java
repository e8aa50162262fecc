/*
 * Runs one address probe as a task on a shared thread pool and hands the result to a listener. A
 * tester holds its AddressInfo, the listener and the pending Future. startTask submits a
 * ConnectionProbe built from the tester, and detach removes the listener and cancels the pending
 * task. setListener and the check in startTask share the ConnectListener class lock, so startTask
 * does not submit for a tester without a listener.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.config.SDKUrlConfig;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ConnectionTester {
    private static final long KEEP_ALIVE_SECONDS = 60;
    private static final String EMPTY = "";
    /**
     * Shared by every tester and created on first submit. Core size 0 with a SynchronousQueue
     * means at most 12 probes run at once, a further submit is rejected with
     * RejectedExecutionException, and idle threads end after 60 seconds.
     */
    static ThreadPoolExecutor executor;
    AddressInfo address;
    Future<AddressInfo> future;
    ConnectListener listener;
    boolean connected;

    private void setAddress(AddressInfo address) {
        this.address = address;
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    private static boolean isConnected(ConnectionTester tester) {
        return tester.connected;
    }

    private static ConnectListener getListener(ConnectionTester tester) {
        return tester.listener;
    }

    private static AddressInfo addressOf(ConnectionTester tester) {
        return tester.address;
    }

    private static String describeOf(ConnectionTester tester) {
        return tester.describe();
    }

    private static void shutdownExecutor() {
        // The pool is only torn down when a single address source is configured; shutdownNow
        // interrupts any running probes.
        if (SDKUrlConfig.getXfrAddress().length == 1 && executor != null) {
            try {
                executor.shutdownNow();
                executor = null;
            } catch (Throwable th) {
            }
        }
    }

    private AddressInfo getAddress() {
        return this.address;
    }

    private void startTask() {
        synchronized (ConnectListener.class) {
            if (this.listener != null) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(0, 12, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue());
                }
                this.future = executor.submit(new ConnectionProbe(this));
            }
        }
    }

    /**
     * Submits without checking the listener or taking the class lock, unlike startTask.
     */
    private void submitTask() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(0, 12, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue());
        }
        this.future = executor.submit(new ConnectionProbe(this));
    }

    private void cancelTask() {
        try {
            // Only a task still pending is cancelled, with interruption. A finished or already
            // cancelled future is left in the field.
            if (!(this.future == null || this.future.isCancelled() || this.future.isDone())) {
                this.future.cancel(true);
                this.future = null;
            }
        } catch (Exception e) {
        }
    }

    private static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Logs and cancels the task but keeps the listener, unlike detach.
     */
    public final void stop() {
        describe();
        DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(describe()).append(StringDecoder.decodeString("").intern()).toString());
        cancelTask();
    }

    public final void setListener(ConnectListener listener) {
        synchronized (ConnectListener.class) {
            this.listener = listener;
        }
    }

    public final void detach() {
        setListener(null);
        cancelTask();
    }

    /**
     * Requires a non-null address. The IP part may be null and then appears as the text null.
     */
    final String describe() {
        return this.address.getAddress() + StringDecoder.decodeString("").intern() + this.address.ip;
    }

    /** The probe of one tester: connects to its address and reports the result to its listener. */
    static final class TestTask implements java.util.concurrent.Callable<AddressInfo> {
        private final ConnectionProbe probe;

        TestTask(ConnectionTester tester) {
            probe = new ConnectionProbe(tester);
        }

        @Override
        public AddressInfo call() {
            // Delegates to the ConnectionProbe built at construction and casts its result to
            // AddressInfo.
            return (AddressInfo) probe.call();
        }
    }
}
