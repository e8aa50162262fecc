package com.huawei.updatesdk.core.server.task.bean;

/**
 * Receives the answer of a request task.
 */
public interface ResponseCallback {

    /**
     * On the main thread, after the request.
     */
    void onCompleted(ServerRequest request, BaseBean response);

    /**
     * On the worker thread, as soon as the answer is there.
     */
    void onBackgroundResult(ServerRequest request, BaseBean response);
}
