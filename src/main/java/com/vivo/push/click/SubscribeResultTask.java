/*
 * Carries one subscribe result. When run, it hands the code, topic list, alias list and request id
 * to the handler's app callback, together with the handler's context.
 */
package com.vivo.push.click;

import java.util.List;

/** Gives the app the result of setting topics or tags (and aliases). */
class SubscribeResultTask implements Runnable {
    final BaseNotifyHandler handler;
    final int code;
    final List<String> topics;
    final List<String> aliases;
    final String requestId;

    SubscribeResultTask(BaseNotifyHandler handler, int code, List<String> topics, List<String> aliases, String requestId) {
        this.handler = handler;
        this.code = code;
        this.topics = topics;
        this.aliases = aliases;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // With no callback registered, the result is dropped and nothing is reported.
        if (handler.callback != null) {
            handler.callback.onSubscribeResult(handler.getContext(), code, topics, aliases, requestId);
        }
    }
}
