package com.huawei.hms.scankit.p;

import android.content.Context;

import com.huawei.hms.scankit.core.ScanChecks;

/**
 * Age and size checks, through {@link ScanChecks}.
 */
public final class k {
    private k() {
    }

    public static boolean a(String time, long now, long maxAge) {
        return ScanChecks.isTimestampStale(time, now, maxAge);
    }

    public static boolean a(Context context, String prefsName, int maxBytes) {
        return ScanChecks.isFileTooLarge(context, prefsName, maxBytes);
    }
}
