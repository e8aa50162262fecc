package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.PatternWriter;

/**
 * PatternWriter.appendPattern under its short name.
 */
public final class Vd {
    private Vd() {
    }

    public static int a(boolean[] target, int pos, int[] widths, boolean startColor) {
        return PatternWriter.appendPattern(target, pos, widths, startColor);
    }
}
