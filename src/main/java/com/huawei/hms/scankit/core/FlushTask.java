package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.TimerTask;

class FlushTask extends TimerTask {
    final DateFormatOwner.Batcher batcher;

    FlushTask(DateFormatOwner.Batcher batcher) {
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
