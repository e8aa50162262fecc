package com.igexin.push.core;

/** Names and message ids of the push session. */
public final class MessageIds {

    /** Class name of the SDK's own push service (apps may declare a subclass). */
    public static final String DEFAULT_SERVICE_NAME = "com.igexin.sdk.PushService";
    /** Sent to the session handler after login; it carries no connection work. */
    public static final int ONLINE = 7;

    private MessageIds() {
    }
}
