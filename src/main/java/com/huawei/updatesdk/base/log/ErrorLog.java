package com.huawei.updatesdk.base.log;

import com.huawei.updatesdk.core.common.log.impl.writer.Logger;

/**
 * The second name under which the module's files log (info, warn, error, log); it is the one logger.
 */
public final class ErrorLog extends Logger {

    private ErrorLog() {
    }
}
