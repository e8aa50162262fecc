/*
 * A Callable run on the manager's pool that queries the servers through a MultiServerRequester
 * built from the report info and the manager's d, passing the manager's pool on as its executor.
 * Its finally block removes the in-flight entry for the same tag the manager registered it under,
 * whether the query returns or throws.
 */
package com.huawei.hms.framework.network.grs.c;

import com.huawei.hms.framework.network.grs.client.GrsResponse;
import com.huawei.hms.framework.network.grs.client.MultiServerRequester;

import java.util.concurrent.Callable;

/** Runs one GRS server query and then removes it from the requests in flight. */
public class ServerQueryTask implements Callable<GrsResponse> {
    private final GrsRequestManager requests;

    private final com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo;

    private final String serviceName;

    private final com.huawei.hms.framework.network.grs.a.PreferencesStore store;

    ServerQueryTask(GrsRequestManager requests, com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo, String serviceName,
        com.huawei.hms.framework.network.grs.a.PreferencesStore store) {
        this.requests = requests;
        this.reportInfo = reportInfo;
        this.serviceName = serviceName;
        this.store = store;
    }

    @Override
    public GrsResponse call() {
        try {
            // The requester is built fresh per call, so it reads whatever d holds when the task
            // runs, not when it was submitted.
            return new MultiServerRequester(reportInfo, requests.d).queryServers(requests.a, serviceName, store);
        } finally {
            // Runs on exceptions too; without it the tag would stay in the manager's map after the
            // query ended.
            requests.a(reportInfo.b().getGrsParasTag(false, true, reportInfo.a()));
        }
    }
}
