/*
 * Holds a ResultType and a payload string, both set once in the constructor, final, and read only
 * through the getters.
 */
package com.huawei.hms.scankit.core;

/**
 * A resolved identifier and where it goes.
 */
public final class Outcome {
    private final ResultType type;
    private final String payload;

    public Outcome(ResultType type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public ResultType getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }
}
