package com.huawei.hms.framework.network.grs;

import com.huawei.hms.framework.network.grs.client.GrsResponse;

/** Callback of an asynchronous GRS server query. */
public interface GrsQueryCallback {
    /** The query gave no answer. */
    void a();

    /** The query's answer. */
    void a(GrsResponse response);
}
