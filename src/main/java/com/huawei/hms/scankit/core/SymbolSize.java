package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

/**
 * A Data Matrix symbol size (x columns, y rows), the smallest or largest size {@link SymbolInfo#find} may pick.
 */
public final class SymbolSize {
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

        if (other instanceof SymbolSize) {
            SymbolSize otherPoint = (SymbolSize) other;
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
