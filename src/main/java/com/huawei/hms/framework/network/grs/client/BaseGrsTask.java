/*
 * Holds the settings of one request to one server URL and exposes them through getters.
 * getCallable turns them into the task that actually runs. baseInfo has no getter and is only
 * handed to that task.
 */
package com.huawei.hms.framework.network.grs.client;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.storage.GrsKeyValueStore;

import java.util.concurrent.Callable;

/** One request to one GRS server URL: a POST of the stored services when a store is given, else a GET. */
public class BaseGrsTask {
    private final String url;

    /**
     * Passed on unchanged to the HTTP task, which decides how it is used.
     */
    private final int retryTimes;

    private final RequestCallback callback;

    private final Context context;

    private final String serviceName;

    private final GrsBaseInfo baseInfo;

    private final GrsKeyValueStore keyValueStore;

    public BaseGrsTask(String url, int retryTimes, RequestCallback callback, Context context, String serviceName,
        GrsBaseInfo baseInfo, GrsKeyValueStore keyValueStore) {
        this.url = url;
        this.retryTimes = retryTimes;
        this.callback = callback;
        this.context = context;
        this.serviceName = serviceName;
        this.baseInfo = baseInfo;
        this.keyValueStore = keyValueStore;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }

    public String getServiceName() {
        return serviceName;
    }

    public GrsKeyValueStore getKeyValueStore() {
        return keyValueStore;
    }

    /**
     * Builds a new Callable on each call, so nothing is shared between two calls; the choice rests
     * only on whether keyValueStore is null, and both task kinds get the same url, retry count,
     * callback, context and service name.
     */
    public Callable<GrsResponse> getCallable() {
        if (keyValueStore != null) {
            return new HttpPostTask(url, retryTimes, callback, context, serviceName, baseInfo, keyValueStore);
        }
        return new HttpGetTask(url, retryTimes, callback, context, serviceName, baseInfo);
    }
}
