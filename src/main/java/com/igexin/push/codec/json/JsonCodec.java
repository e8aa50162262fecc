package com.igexin.push.codec.json;

/** Index of the server in use in the server list; -1 before a new connect. */
public final class JsonCodec {

    public static volatile int currentIndex = -1;

    private JsonCodec() {
    }
}
