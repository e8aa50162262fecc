package com.igexin.base.core.task.api;

/** Something the task scheduler hands to an {@link EventHandler}: tasks have a negative kind, events a kind of 0 or more. */
public interface Dispatchable {

    int getKind();

    boolean isHandled();

    void setHandled(boolean handled);

    /** The id of the handler that should take this; 0 lets any registered handler take it. */
    long getHandlerId();
}
