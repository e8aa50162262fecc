package com.huawei.hms.scankit.core;

/**
 * A background task of the reporter.
 */
public interface ScanTask extends Runnable {
    @Override
    void run();
}
