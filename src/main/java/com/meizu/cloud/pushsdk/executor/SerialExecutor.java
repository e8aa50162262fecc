/*
 * Process-wide executor with one worker thread and an unbounded LinkedBlockingQueue, so tasks run
 * one at a time in submission order and submitting never blocks. The single core thread never
 * times out; if a task throws, the pool starts a replacement worker.
 */
package com.meizu.cloud.pushsdk.executor;

import apkmanager.stringen.v1.StringDecoder;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialExecutor implements Executor {

    private final ThreadPoolExecutor executor;

    private SerialExecutor() {
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactoryBuilder().setNameFormat(StringDecoder.decodeString("").intern()).build()
        );
    }

    private static class Holder {
        private static SerialExecutor instance = new SerialExecutor();
    }

    public static SerialExecutor getInstance() {
        return SerialExecutor.Holder.instance;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
