/*
 * Stateless yes/no checks used to decide whether cached data, permissions, stored files or
 * timestamps are usable. Each method returns true for the bad case, including when its input is
 * missing or cannot be read. Problems are logged through Logger2 rather than thrown.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.io.File;

public class ScanChecks {

    public static boolean isCacheStale(Context context) {
        // A missing preference yields -1, so the difference below becomes huge and the cache
        // counts as stale.
        long lastUpdate = PrefsStore.getLong(context,
            StringDecoder.decodeString("")
                .intern(),
            StringDecoder.decodeString("")
                .intern(),
            -1);
        // Stale after 12 hours
        return System.currentTimeMillis() - lastUpdate > 12 * 3600 * 1000;
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        // A null context is treated as a denied permission.
        if (null == context) {
            return true;
        }
        // Below API 23 there is no checkSelfPermission, so the package manager is asked about this
        // package instead.
        if (Build.VERSION.SDK_INT < 23) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                Logger2.warn(
                    StringDecoder.decodeString("")
                        .intern(),
                    StringDecoder.decodeString("")
                        .intern());
                return true;
            }

        } else {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Logger2.warn(
                    StringDecoder.decodeString("")
                        .intern(),
                    StringDecoder.decodeString("")
                        .intern());
                return true;
            }
        }
        return false;
    }

    public static boolean isFileTooLarge(Context context, String baseName, int maxAllowed) {
        baseName = PrefsStore.buildPrefsName(context, baseName) + StringDecoder.decodeString("")
            .intern();
        File file = new File(context.getFilesDir(), StringDecoder.decodeString("")
            .intern() + baseName);
        // File.length returns 0 for a missing file, so an absent file is never reported as too
        // large.
        long size = file.length();
        if (size > maxAllowed) {
            String msg =
                String.format(StringDecoder.decodeString("")
                        .intern(),
                    size, maxAllowed);
            Logger2.info(StringDecoder.decodeString("")
                .intern(), msg);
            return true;
        }
        return false;
    }

    public static boolean isTimestampStale(String timestamp, long now, long allowed) {
        // Null or empty counts as stale, and so does an unparsable value below.
        if (TextUtils.isEmpty(timestamp)) {
            return true;
        }
        try {
            long time = Long.parseLong(timestamp);
            // Example: now 10000, time 4000, allowed 5000 gives 6000 > 5000, so the timestamp is
            // stale. A future timestamp gives a negative difference and is not stale.
            return now - time > allowed;
        } catch (NumberFormatException e) {
            Logger2.warn(
                StringDecoder.decodeString("")
                    .intern(),
                StringDecoder.decodeString("")
                    .intern());
            return true;
        }
    }

}
