/*
 * Bounds checks that return false instead of throwing for a null array or an index outside 0 to
 * length - 1, with several names sharing one check per array type, plus a bitmap scale and a
 * context test.
 */
package com.huawei.hms.scankit.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Index guards for the code tables and small bitmap/context helpers.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static boolean isValidIndex(int[] array, int index) {
        // Example: for a length-3 array, index 2 passes while 3 and -1 fail.
        return array != null && index >= 0 && index < array.length;
    }

    public static boolean isValidIndex(byte[] array, int index) {
        return array != null && index >= 0 && index < array.length;
    }

    public static boolean isValidIndex(Object[] array, int index) {
        return array != null && index >= 0 && index < array.length;
    }

    public static boolean isIndexValid(int[] array, int index) {
        return isValidIndex(array, index);
    }

    public static boolean isIndexValid(byte[] array, int index) {
        return isValidIndex(array, index);
    }

    public static boolean isInBounds(byte[] array, int index) {
        return isValidIndex(array, index);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // A false filter flag samples the nearest pixel instead of blending neighbours, so no new
        // in-between pixel values are introduced.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Statistics are not allowed when there is no context to check them against.
     */
    public static boolean isRestricted(Context context) {
        // Any non-null context counts as unrestricted.
        return context == null;
    }
}
