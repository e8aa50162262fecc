/*
 * Holds an immutable float x and y image coordinate. toString prints the point as (x,y), for
 * example (1.0,2.5).
 */
package com.huawei.hms.scankit.aiscan.common;

/**
 * A point in an image.
 */
public class ScanPoint {
    private final float x;
    private final float y;

    public ScanPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
