package com.vivo.push.model;

/** The push service app found on the device: its package, and whether it can take commands. */
public final class PushState {
    private final String id;
    private final boolean invalid;

    public PushState(String id, boolean invalid) {
        this.id = id;
        this.invalid = invalid;
    }

    public String getId() {
        return id;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
