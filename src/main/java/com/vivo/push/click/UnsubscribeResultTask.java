package com.vivo.push.click;

import java.util.List;

/** Gives the app the result of removing topics or tags (and aliases). */
class UnsubscribeResultTask extends SubscribeResultTask {
    UnsubscribeResultTask(BaseNotifyHandler handler, int code, List<String> topics, List<String> aliases, String requestId) {
        super(handler, code, topics, aliases, requestId);
    }

    @Override
    public void run() {
        if (handler.callback != null) {
            handler.callback.onUnsubscribeResult(handler.getContext(), code, topics, aliases, requestId);
        }
    }
}
