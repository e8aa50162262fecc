package com.igexin.push.core.command;

import com.igexin.push.packet.BasePacket;

/**
 * A handler of one packet type (registered by type in the command handler) or of SDK events. Subclasses
 * override {@link #handle(Object)} or {@link #onEvent(Object)}; the life-cycle hooks default to nothing.
 */
public abstract class Task {

    public boolean handleMessage(BasePacket packet) {
        return !shouldSkip() && onEvent(packet);
    }

    /** Handles a packet or event; true when it was taken. */
    public boolean onEvent(Object event) {
        return handle(event);
    }

    public boolean handle(Object event) {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void init() {
    }

    public void release() {
    }

    public boolean shouldSkip() {
        return false;
    }

    public boolean isAsync() {
        return false;
    }
}
