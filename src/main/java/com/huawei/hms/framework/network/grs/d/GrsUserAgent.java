/*
 * Builds the user-agent text of GRS requests from the package name, app version name, OS release,
 * device model, the fixed value from a() and a tag string. The caller's format is placed between
 * fixed pieces and filled with String.format under Locale.ROOT, so the output does not depend on
 * the device locale. b(Context, String, String) simply forwards to a(Context, String, String).
 */
package com.huawei.hms.framework.network.grs.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;

import java.util.Locale;

/** The app's version and the user agent of the GRS requests. */
public class GrsUserAgent {
    /**
     * This fixed value is filled into the format both with and without a context.
     */
    public static String a() {
        return StringDecoder.decodeString("").intern();
    }

    /**
     * getAppVersion
     *
     * @param context application context
     * @return the version name of the app, or an empty string
     */
    public static String a(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and yields an empty version instead of failing.
            Logger.w(StringDecoder.decodeString("").intern(), "", e);
            return "";
        }
    }

    public static String a(Context context, String format, String tags) {
        if (context == null) {
            // Without a context only a() is supplied, so the format plus its appended piece may
            // use only one argument.
            return String.format(Locale.ROOT, format + StringDecoder.decodeString("").intern(), a());
        }
        String pkg = context.getPackageName();
        String appVer = a(context);
        String osVer = android.os.Build.VERSION.RELEASE;
        String model = android.os.Build.MODEL;
        // Arguments are passed in order package, version, OS release, model, a() and tags;
        // String.format ignores unused extras but throws MissingFormatArgumentException if the
        // format asks for more than six.
        String userAgent = StringDecoder.decodeString("").intern() + format + StringDecoder.decodeString("").intern();
        if (TextUtils.isEmpty(tags)) {
            // Null or empty tags are replaced by a fixed default.
            tags = StringDecoder.decodeString("").intern();
        }
        return String.format(Locale.ROOT, userAgent, pkg, appVer, osVer, model, a(), tags);
    }

    /**
     * Get User Agent
     *
     * @param context application context
     * @return String
     */
    public static String b(Context context, String format, String value) {
        return a(context, format, value);
    }
}
