/*
 * When run, delivers one pass-through message to the app's onTransmissionMessage callback, on
 * whatever thread the TaskExecutor uses.
 */
package com.vivo.push.d;

import com.vivo.push.model.UnvarnishedMessage;

/** Hands a pass-through message to the app. */
final class PassThroughDeliveryTask implements Runnable {
    private final PassThroughMessageHandler task;
    private final UnvarnishedMessage message;

    PassThroughDeliveryTask(PassThroughMessageHandler task, UnvarnishedMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        // If the app registered no callback, the message is dropped and nothing is reported.
        if (task.getCallback() != null) {
            task.getCallback().onTransmissionMessage(task.getContext(), message);
        }
    }
}
