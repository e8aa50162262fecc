package com.meizu.cloud.pushsdk.reflect;

/**
 * Outcome of a reflective call: whether it ran, and its value.
 */
public class InvokeResult<T> {
    public boolean success;
    public T value;

    public InvokeResult() {
    }
}
