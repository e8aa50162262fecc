package com.huawei.hms.framework.network.grs.report;

import java.util.concurrent.Future;

/** A server request in flight, which later requests with the same parameters join. */
public class PendingRequest {
    private final Future future;

    public PendingRequest(Future future) {
        this.future = future;
    }

    public Future a() {
        return future;
    }

    /** Whether the request is still running, so that it can be joined. */
    public boolean b() {
        return future != null && !future.isDone();
    }
}
