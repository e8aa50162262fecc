/*
 * Holds everything one server query needs and, when run on another thread, performs it through the
 * request manager and hands the result on together with the callback.
 */
package com.huawei.hms.framework.network.grs.c;

import com.huawei.hms.framework.network.grs.GrsQueryCallback;

/** Runs a GRS server query off the caller's thread and hands the answer to the callback. */
public class AsyncServerQueryTask implements Runnable {
    private final GrsRequestManager requests;

    private final com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo;

    private final String serviceName;

    private final com.huawei.hms.framework.network.grs.a.PreferencesStore store;

    private final GrsQueryCallback callback;

    AsyncServerQueryTask(GrsRequestManager requests, com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo, String serviceName,
        com.huawei.hms.framework.network.grs.a.PreferencesStore store, GrsQueryCallback callback) {
        this.requests = requests;
        this.reportInfo = reportInfo;
        this.serviceName = serviceName;
        this.store = store;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The result of the three-argument call goes with the callback to the two-argument one;
        // both run on the thread that runs this task.
        requests.a(requests.a(reportInfo, serviceName, store), callback);
    }
}
