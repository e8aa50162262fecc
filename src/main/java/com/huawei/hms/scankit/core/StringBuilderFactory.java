package com.huawei.hms.scankit.core;

/**
 * {@link MessageBuilder} under the name EventTracker uses.
 */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    public static StringBuilder create(String start) {
        return MessageBuilder.newBuilder(start);
    }
}
