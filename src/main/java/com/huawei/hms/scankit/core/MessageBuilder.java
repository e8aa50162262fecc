/*
 * Both factories return a new StringBuilder that starts with the given text; they behave
 * identically.
 */
package com.huawei.hms.scankit.core;

/**
 * Starts log messages.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder build(String start) {
        return new StringBuilder(start);
    }
}
