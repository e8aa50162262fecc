/*
 * Packets take part in scheduling as events: kind 0 marks them as events rather than tasks, and
 * handler id 0 lets any handler take them. The handled flag is volatile so that a flag set on one
 * thread is seen on the others.
 */
package com.igexin.base.core.message;

import com.igexin.base.core.task.api.Dispatchable;

/** Base of the wire packets: an event for the task scheduler. */
public abstract class Message implements Dispatchable {

    private volatile boolean handled;

    public abstract void reset();

    public abstract int getType();

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public boolean isHandled() {
        return handled;
    }

    @Override
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public long getHandlerId() {
        return 0;
    }
}
