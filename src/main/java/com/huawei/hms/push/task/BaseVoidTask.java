/*
 * Base for a push API call that completes with no value. The constructor fixes the URI, the JSON
 * request and the transaction id. A subclass implements doExecute, which receives the client, the
 * error code and the result and completes the TaskCompletionSource.
 */
package com.huawei.hms.push.task;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.task.PushClient;
import com.huawei.hms.common.internal.ResponseErrorCode;

/** A push API call to HMS Core that completes with no value. */
public abstract class BaseVoidTask {
    private final String uri;

    private final String jsonRequest;

    private final String transactionId;

    public BaseVoidTask(String uri, String jsonRequest, String transactionId) {
        this.uri = uri;
        this.jsonRequest = jsonRequest;
        this.transactionId = transactionId;
    }

    /**
     * The defaults are API level 1 and minimum APK version 0, and a subclass can override either
     * one.
     */
    public int getApiLevel() {
        return 1;
    }

    public int getMinApkVersion() {
        return 0;
    }

    /** The API URI the task was built for. */
    public String getUri() {
        return uri;
    }

    public String getRequestJson() {
        return jsonRequest;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public abstract void doExecute(PushClient client, ResponseErrorCode error, String result,
        TaskCompletionSource<Void> completionSource);
}
