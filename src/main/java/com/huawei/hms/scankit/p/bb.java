package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.BitMatrix;

/**
 * A rendered bit matrix under its short name.
 */
public final class bb {
    private final BitMatrix matrix;

    public bb(BitMatrix matrix) {
        this.matrix = matrix;
    }

    public BitMatrix a() {
        return matrix;
    }
}
