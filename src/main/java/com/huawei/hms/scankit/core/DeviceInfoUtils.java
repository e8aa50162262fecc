/*
 * Static helpers that read device facts for the report maps. Each returns an empty string instead
 * of null: the operator name from TelephonyManager, and the model, manufacturer, OS release and
 * SDK level from Build. The network type and country come from NetworkTypeHelper and
 * CountryDetector.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts for the report maps.
 */
public final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or a null operator name gives an empty string, and the catch below
            // turns any RuntimeException from the lookup into an empty string too.
            return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        return NetworkTypeHelper.getNetworkType(context);
    }

    /**
     * The device's country (from {@link CountryDetector}).
     */
    public static String getDeviceInfo(Context context, boolean useSystemProperties) {
        return new CountryDetector(context, useSystemProperties).getCountry();
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSystemProperty() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Returns the SDK level as decimal text; for example, level 30 becomes "30".
     */
    public static String getDefaultValue() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
