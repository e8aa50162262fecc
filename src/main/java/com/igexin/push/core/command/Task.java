package com.igexin.push.core.command;

import com.igexin.push.packet.BasePacket;

/** A handler of one packet type (registered by type in the command handler) or of SDK events. */
public abstract class Task {

    /** Handles a packet or event; true when it was taken. */
    public abstract boolean onEvent(Object event);

    public void onStart() {
    }

    public void onStop() {
    }

    public boolean shouldSkip() {
        return false;
    }

    public boolean handleMessage(BasePacket packet) {
        return !shouldSkip() && onEvent(packet);
    }
}
