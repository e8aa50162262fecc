/*
 * Gathers application and device details into an insertion-ordered map when the object is
 * constructed, and offers static lookups from scan type and scan format codes to key strings. The
 * constructor stores the context and then fills the map in two separate try blocks. A failure
 * while reading package details therefore still lets the device details be recorded, and the
 * reverse also holds. The keys and many of the values come from StringDecoder calls.
 * isDevelopmentEnabled uses the same stored context for its restriction and settings checks.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.SystemPropUtils;
import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.LinkedHashMap;

abstract class AppInfoCollector {
    /**
     * Fallback that getPrimaryKey returns when a code has no entry in primaryKeys;
     * defaultSecondary plays the same role for getSecondaryKey.
     */
    static String defaultPrimary = "";
    static String defaultSecondary = "";
    static SparseArray<String> primaryKeys = new ScanTypeMap();
    static SparseArray<String> secondaryKeys = new ScanFormatNames();
    Context context;
    LinkedHashMap<String, String> infoMap = new LinkedHashMap<>();
    /**
     * Declared volatile so that a write from one thread is visible to reads on other threads
     * without locking.
     */
    volatile long lastUpdated;

    /**
     * Returns defaultPrimary rather than null for any scanType missing from primaryKeys.
     */
    static String getPrimaryKey(int scanType) {
        return primaryKeys.get(scanType, defaultPrimary);
    }

    /**
     * Tries four candidate keys in array order and returns the first one that holds a non-null
     * string, so an earlier key wins when several are present. A null bundle, or no match, yields
     * the decoded fallback instead.
     */
    private String findBundleValue(Bundle bundle) {
        String[] bundleKeys = {StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()};
        if (bundle != null) {
            for (int i = 0; i < bundleKeys.length; i++) {
                if (bundle.getString(bundleKeys[i]) != null) {
                    return bundle.getString(bundleKeys[i]);
                }
            }
        }
        return StringDecoder.decodeString("").intern();
    }

    private String getOsInfo() {
        // Only API level 24 gets the first value; every other SDK level gets the second.
        if (Build.VERSION.SDK_INT == 24) {
            return StringDecoder.decodeString("").intern();
        }
        return StringDecoder.decodeString("").intern();
    }

    static String getSecondaryKey(int scanFormat) {
        return secondaryKeys.get(scanFormat, defaultSecondary);
    }

    AppInfoCollector(Bundle bundle, Context context) {
        this.context = context;
        // The map is filled here, during construction, so it is already populated before any
        // caller can use the object.
        collectInfo(bundle);
    }

    private void collectInfo(Bundle bundle) {
        try {
            String appName = this.context.getPackageName();
            this.infoMap.put(StringDecoder.decodeString("").intern(), appName);
            String bundleKey = StringDecoder.decodeString("").intern();
            // The caller's bundle value replaces the package name only when the bundle is non-null
            // and contains the key. Bundle.getString returns null when that key maps to a
            // non-string, so null can still be stored.
            if (bundle == null || !bundle.containsKey(bundleKey)) {
                this.infoMap.put(bundleKey, appName);
            } else {
                this.infoMap.put(bundleKey, bundle.getString(bundleKey));
            }
            PackageManager packageManager = this.context.getPackageManager();
            // Flag 128 is PackageManager.GET_META_DATA, which is needed so that
            // application.metaData is filled in for findBundleValue.
            ApplicationInfo application = packageManager.getApplicationInfo(appName, 128);
            this.infoMap.put(StringDecoder.decodeString("").intern(), application.loadLabel(packageManager).toString());
            this.infoMap.put(StringDecoder.decodeString("").intern(), findBundleValue(application.metaData));
            this.infoMap.put(StringDecoder.decodeString("").intern(), getAppVersion());
        } catch (PackageManager.NameNotFoundException ignored) {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } catch (Exception ignored) {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        // This block runs even after a package lookup failure above, because that exception is
        // caught before it. It records the device and OS entries.
        try {
            this.infoMap.put(StringDecoder.decodeString("").intern(), getOsInfo());
            // isSupported returns true, so the first branch is the one taken.
            if (isSupported()) {
                this.infoMap.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            } else {
                this.infoMap.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
            this.infoMap.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getOperatorName(this.context));
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getNetworkType(this.context));
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getDeviceInfo(this.context, false));
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getDeviceModel());
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getSystemProperty());
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getOsVersion());
            this.infoMap.put(StringDecoder.decodeString("").intern(), DeviceInfoUtils.getDefaultValue());
        } catch (RuntimeException ignored) {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } catch (Exception ignored) {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    // Version name of a fixed package; the default value when it cannot be read.
    private String getAppVersion() {
        String appVersion = StringDecoder.decodeString("").intern();
        try {
            appVersion = this.context.getPackageManager().getPackageInfo(StringDecoder.decodeString("").intern(), 0).versionName;
        } catch (Exception ignored) {
        }
        return appVersion;
    }

    // True only when the system property, the network country and the SIM country all equal the expected region.
    private boolean isRegionMatched() {
        String expectedRegion = StringDecoder.decodeString("").intern();
        String getterName = StringDecoder.decodeString("").intern();
        String propertyKey = StringDecoder.decodeString("").intern();
        String propertyClass = StringDecoder.decodeString("").intern();
        String defaultValue = StringDecoder.decodeString("").intern();
        boolean matched = false;
        try {
            String regionProperty = SystemPropUtils.getProperty(getterName, propertyKey, propertyClass, defaultValue);
            Context applicationContext = this.context.getApplicationContext();
            TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(StringDecoder.decodeString("").intern());
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            String simCountryIso = telephonyManager.getSimCountryIso();
            // equalsIgnoreCase returns false for a null argument, so a missing property or country
            // code makes the result false. An exception, for example when no telephony service is
            // available, also leaves matched false.
            if (expectedRegion.equalsIgnoreCase(regionProperty) && expectedRegion.equalsIgnoreCase(networkCountryIso)
                    && expectedRegion.equalsIgnoreCase(simCountryIso)) {
                matched = true;
            }
        } catch (Exception ignored) {
        }
        return matched;
    }

    private boolean isSupported() {
        return true;
    }

    boolean isDevelopmentEnabled() {
        // A restricted context returns false before any other check runs.
        if (ArrayUtil.isRestricted(this.context)) {
            Log.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return false;
        }
        try {
            // The conditions are evaluated left to right and stop at the first one that is true.
            // The secure setting counts only when it reads exactly 1, and 0 is used when the
            // setting is absent. Any exception leads to false.
            return isSupported() || isRegionMatched() || Settings.Secure.getInt(this.context.getContentResolver(), StringDecoder.decodeString("").intern(), 0) == 1;
        } catch (Exception ignored) {
            return false;
        }
    }
}
