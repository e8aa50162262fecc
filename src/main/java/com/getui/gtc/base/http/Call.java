/*
 * Binds one Request to the GtHttpClient that runs it. execute runs it on the caller's thread and
 * throws on failure. enqueue runs the same path on a shared cached thread pool and reports through
 * the Callback on that pool thread.
 */
package com.getui.gtc.base.http;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request, run now (execute) or on a background thread (enqueue).
 */
public final class Call {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final GtHttpClient client;
    private final Request request;

    Call(GtHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public Response execute() throws IOException {
        return client.run(request);
    }

    public void enqueue(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (Exception e) {
                    callback.onFailure(Call.this, e);
                    return;
                }
                // onResponse sits outside the try, so an exception thrown by the callback itself
                // is never reported as onFailure.
                callback.onResponse(Call.this, response);
            }
        });
    }

    public interface Callback {
        void onFailure(Call call, Exception e);

        void onResponse(Call call, Response response);
    }
}
