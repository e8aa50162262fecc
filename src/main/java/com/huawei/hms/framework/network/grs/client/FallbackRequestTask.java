/*
 * Lets MultiServerRequester.queryWithFallback run as a Callable on an executor. The executor,
 * service name and store are fixed at construction, and call() passes them on and returns the
 * requester's response unchanged.
 */
package com.huawei.hms.framework.network.grs.client;

import com.huawei.hms.framework.network.grs.storage.GrsKeyValueStore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/** Queries the secondary server URLs, then the primary ones when the app is unknown there. */
public class FallbackRequestTask implements Callable<GrsResponse> {
    private final MultiServerRequester requester;

    private final ExecutorService executor;

    private final String serviceName;

    private final GrsKeyValueStore keyValueStore;

    public FallbackRequestTask(MultiServerRequester requester, ExecutorService executor, String serviceName,
        GrsKeyValueStore keyValueStore) {
        this.requester = requester;
        this.executor = executor;
        this.serviceName = serviceName;
        this.keyValueStore = keyValueStore;
    }

    @Override
    public GrsResponse call() {
        // The executor is not used here; it is only handed on to the requester.
        return requester.queryWithFallback(executor, serviceName, keyValueStore);
    }
}
