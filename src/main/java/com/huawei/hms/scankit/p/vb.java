package com.huawei.hms.scankit.p;

/**
 * EAN-13: the parity (L = 0, G = 1) of the left six digits selected by the first digit.
 */
public final class vb {
    public static final int[] h = {0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};

    private vb() {
    }
}
