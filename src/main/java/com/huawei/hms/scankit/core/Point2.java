package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

public final class Point2 {
    private int x;
    private int y;

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;

        if (other instanceof Point2) {
            Point2 otherPoint = (Point2) other;
            isEqual = this.x == otherPoint.x && this.y == otherPoint.y;
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return 32713 * x + y;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(x).append(StringDecoder.decodeString("").intern()).append(y).toString();
    }
}
