package com.huawei.hms.scankit.core;

import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts per decode status of one batch summary.
 */
final class StatusCountArray extends SparseArray<AtomicInteger> {
    StatusCountArray(ScanEventBatcher.Batcher.Summary summary) {
        super();
    }
}
