/*
 * Makes the Ean8Utils pattern tables available as static fields holding the same arrays. It also
 * wraps the two checksum helpers, turning their FormatException into the exception that a.a()
 * returns.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.aiscan.common.FormatException;
import com.huawei.hms.scankit.core.Ean8Utils;

/**
 * The UPC/EAN tables and check digit under their short names.
 */
public final class Fb {
    /**
     * These fields share the arrays of Ean8Utils, so any change to an element shows in both
     * places.
     */
    public static final int[] a_3 = Ean8Utils.GUARD_PATTERN;
    public static final int[] b = Ean8Utils.MIDDLE_PATTERN;
    public static final int[][] e = Ean8Utils.digitPatterns;
    public static final int[][] d_3 = Ean8Utils.DIGIT_PATTERNS;

    private Fb() {
    }

    public static boolean a(CharSequence s) throws com.huawei.hms.scankit.aiscan.common.a {
        try {
            return Ean8Utils.isChecksumValid(s);
        } catch (FormatException e) {
            throw com.huawei.hms.scankit.aiscan.common.a.a();
        }
    }

    public static int b(String s) throws com.huawei.hms.scankit.aiscan.common.a {
        try {
            return Ean8Utils.computeChecksum(s);
        } catch (FormatException e) {
            throw com.huawei.hms.scankit.aiscan.common.a.a();
        }
    }
}
