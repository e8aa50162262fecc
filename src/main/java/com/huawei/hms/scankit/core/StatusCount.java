package com.huawei.hms.scankit.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The count of one status in a batch summary, starting at the first occurrence.
 */
final class StatusCount extends AtomicInteger {
    StatusCount(ScanEventBatcher.Batcher.Summary summary) {
        super(1);
    }
}
