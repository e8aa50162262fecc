/*
 * Gathers details about the host app and device into a Bundle of string and boolean entries. The
 * Context is held weakly, so collectInfo returns null once that Context has been collected.
 * Otherwise collectInfo fills in the package name, fixed string entries, the app label from
 * getAppName, a flag read from a secure system setting, and the country from CountryDetector.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.ref.WeakReference;

public class DeviceInfoCollector {

    private static final String LOG_TAG = "";

    /**
     * Held weakly so that the collector does not keep an Activity or other Context alive.
     */
    private WeakReference<Context> contextRef;

    public DeviceInfoCollector(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Looks up the app's label through PackageManager. If the package is not found, it logs an
     * error and returns an empty string instead of throwing.
     */
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(packageManager)
                .toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, StringDecoder.decodeString("")
                .intern());
            return "";
        }
    }

    public final Bundle collectInfo() {
        // Gives null when the Context has already been garbage collected.
        if (this.contextRef.get() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        // Falls back to a fixed string when getPackageName returns null.
        String packageName = this.contextRef.get()
            .getPackageName() == null ? StringDecoder.decodeString("")
            .intern() : this.contextRef.get()
            .getPackageName();
        bundle.putString(StringDecoder.decodeString("")
            .intern(), packageName);
        bundle.putString(StringDecoder.decodeString("")
            .intern(), StringDecoder.decodeString("")
            .intern());
        StringBuilder sb = new StringBuilder(String.valueOf(StringDecoder.decodeString("")
            .intern()));
        sb.append(StringDecoder.decodeString("")
            .intern());
        bundle.putString(StringDecoder.decodeString("")
            .intern(), sb.toString());
        bundle.putString(StringDecoder.decodeString("")
            .intern(), getAppName(this.contextRef.get()));
        // True only when the secure setting reads exactly 1; a missing setting defaults to 0 and
        // therefore gives false.
        bundle.putBoolean(StringDecoder.decodeString("")
            .intern(), Settings.Secure.getInt(this.contextRef.get()
            .getContentResolver(), StringDecoder.decodeString("")
            .intern(), 0) == 1);
        bundle.putString(StringDecoder.decodeString("")
            .intern(), new CountryDetector(this.contextRef.get(), false).getCountry());
        return bundle;
    }
}
