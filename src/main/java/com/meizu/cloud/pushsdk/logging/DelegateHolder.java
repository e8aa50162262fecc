/*
 * Holds a required default delegate and hands out the override instead whenever one is set.
 */
package com.meizu.cloud.pushsdk.logging;

import apkmanager.stringen.v1.StringDecoder;

public class DelegateHolder<T> {
    private T defaultDelegate;
    private T overrideDelegate;

    /**
     * Rejecting null here means getDelegate never returns null while no override is set.
     */
    protected DelegateHolder(T delegate) {
        if (delegate == null) {
            throw new RuntimeException(StringDecoder.decodeString("").intern());
        }
        this.defaultDelegate = delegate;
    }

    protected T getDelegate() {
        if (overrideDelegate != null) return overrideDelegate;
        else return defaultDelegate;
    }
}
