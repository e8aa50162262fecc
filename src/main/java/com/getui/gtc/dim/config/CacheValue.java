package com.getui.gtc.dim.config;

/**
 * A cached device-information value and the time (ms) it was collected.
 */
public class CacheValue {
    public final Object value;
    public final long time;

    public CacheValue(Object value, long time) {
        this.value = value;
        this.time = time;
    }
}
