/*
 * Reports a clicked notification to the app by calling the callback of its ClickActionHandler with
 * that handler's context. When no callback is set, it does nothing.
 */
package com.vivo.push.click;

import com.vivo.push.model.UPSNotificationMessage;

/** Tells the app that its notification was clicked. */
final class NotificationCallbackTask implements Runnable {
    private final ClickActionHandler handler;
    private final UPSNotificationMessage message;

    NotificationCallbackTask(ClickActionHandler handler, UPSNotificationMessage message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        // Reads the handler's callback field when the task runs, not when the task is built.
        if (handler.callback != null) {
            handler.callback.onNotificationMessageClicked(handler.getContext(), message);
        }
    }
}
