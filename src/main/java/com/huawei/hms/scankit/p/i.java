package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.ScanTask;

/**
 * A reporter task under its short name.
 */
public interface i extends ScanTask {
}
