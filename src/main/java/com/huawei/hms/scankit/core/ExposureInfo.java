/*
 * Holds an immutable camera exposure snapshot: the maximum, minimum and current compensation
 * values and the float step. The constructor stores them without checking their order or range.
 */
package com.huawei.hms.scankit.core;

/**
 * The exposure-compensation state of a camera.
 */
public final class ExposureInfo {
    private final int maxCompensation;
    private final int minCompensation;
    private final int compensation;
    private final float step;

    public ExposureInfo(int maxCompensation, int minCompensation, int compensation, float step) {
        this.maxCompensation = maxCompensation;
        this.minCompensation = minCompensation;
        this.compensation = compensation;
        this.step = step;
    }

    public int getMaxCompensation() {
        return maxCompensation;
    }

    public int getMinCompensation() {
        return minCompensation;
    }

    public int getCompensation() {
        return compensation;
    }

    public float getStep() {
        return step;
    }
}
