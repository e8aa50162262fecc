/*
 * Builds and caches a user-agent string from the host app's package name, its version name and the
 * device brand.
 */
package com.huawei.updatesdk.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.support.app.context.ContextProvider;

public final class UserAgent {

    private static String cachedUserAgent;

    public static String getUserAgent() {
        // The first successful result is kept for the rest of the process. A failed attempt is not
        // cached, so the next call tries again.
        String userAgent = cachedUserAgent;
        if (userAgent != null) {
            return userAgent;
        }
        Context context = ContextProvider.getInstance().getContext();
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                // The version name is appended with no separator, so package app with version 1.2
                // gives app1.2. If no PackageInfo is returned, the version is left out.
                packageName = packageName + packageInfo.versionName;
            }
            String brand;
            if (!TextUtils.isEmpty(Build.BRAND)) {
                brand = Build.BRAND;
            } else {
                brand = StringDecoder.decodeString("").intern();
            }
            cachedUserAgent = packageName + StringDecoder.decodeString("").intern() + brand;
            return cachedUserAgent;
        } catch (Exception e) {
            String message = StringDecoder.decodeString("").intern() + e.toString();
            com.huawei.updatesdk.core.common.log.impl.writer.Logger.error(
                    StringDecoder.decodeString("").intern(), message);
            return null;
        }
    }
}
