/*
 * TimerTask that marks its batcher as running and then flushes it on the timer thread; an
 * exception from the flush is logged as a warning rather than rethrown.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    final ScanEventBatcher.Batcher batcher;

    FlushTask(ScanEventBatcher.Batcher batcher) {
        this.batcher = batcher;
    }

    @Override
    public void run() {
        try {
            batcher.running = true;

            batcher.flush();
        } catch (Exception exception) {
            Logger2.w(batcher.tag, StringDecoder.decodeString("").intern());
        }
    }
}
