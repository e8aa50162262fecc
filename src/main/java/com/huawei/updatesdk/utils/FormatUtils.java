/*
 * Helpers for progress percentages, localized percent text, file sizes formatted through string
 * resources, and list emptiness checks.
 */
package com.huawei.updatesdk.utils;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class FormatUtils {

    /**
     * A non-positive total returns 0, which avoids dividing by zero.
     */
    public static int calcPercent(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        // Rounds half up and caps at 100: 1 of 3 gives 33, while 5 of 4 gives 125, which is capped
        // to 100.
        return Math.min((int) Math.round((((double) current) / ((double) total)) * 100.0d), 100);
    }

    public static String formatPercent(int i) {
        NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setMinimumFractionDigits(0);
        // Takes a whole percent and scales it to a fraction, which the percent format multiplies
        // back, so 45 becomes 45% in an English locale.
        return percentInstance.format(i / 100.0);
    }

    public static String formatFileSize(Context context, long bytes) {
        DecimalFormat decimalFormat;
        String resName = StringDecoder.decodeString("").intern();
        if (bytes == 0) {
            return context.getString(ResourceUtils.findIdentifierAlt(context, resName),
                    StringDecoder.decodeString("").intern());
        }
        // Sizes above 104857 bytes and sizes from 10486 to 104857 bytes each get their own decimal
        // pattern. Anything smaller, including negative values, falls to a fixed argument.
        // Dividing by 1048576 converts bytes to mebibytes, so 2097152 bytes is formatted from 2.0.
        if (bytes > 104857) {
            decimalFormat = new DecimalFormat(StringDecoder.decodeString("").intern());
        } else {
            decimalFormat = bytes > 10485 ? new DecimalFormat(StringDecoder.decodeString("").intern()) : null;
        }
        if (decimalFormat != null) {
            return context.getString(ResourceUtils.findIdentifierAlt(context, resName),
                    decimalFormat.format(((double) bytes) / 1048576.0d));
        }
        return context.getString(ResourceUtils.findIdentifierAlt(context, resName),
                StringDecoder.decodeString("").intern());
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() <= 0;
    }
}
