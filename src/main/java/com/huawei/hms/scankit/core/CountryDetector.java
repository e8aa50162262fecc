/*
 * Works out a two-letter country code for the device and exposes it uppercased through getCountry.
 * resolveCountry tries three sources in a fixed order and stops at the first one after which
 * hasCountry is true. The sources are a reflective static lookup, the telephony SIM or network ISO
 * code, and a second reflective lookup. Each source overwrites both countryCode and previousCode,
 * so a later source only runs when the earlier ones left the marker value in countryCode.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;

public class CountryDetector {
    private static final String TAG = "";

    /**
     * Candidate code shared by every lookup step. Each step may replace it, and the constructor
     * uppercases it once the search ends.
     */
    private String countryCode;

    private String previousCode;


    /**
     * Uppercasing must come after resolveCountry, because the lookups and hasCountry compare the
     * raw value. Locale.ENGLISH keeps the result independent of the device locale. A null context
     * makes resolveCountry throw out of the constructor.
     */
    public CountryDetector(Context context, boolean locationField) {
        countryCode = previousCode = StringDecoder.decodeString("").intern();
        resolveCountry(context, locationField);
        countryCode = countryCode.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Calls a public method taking (String, String) on the named class, passing key and
     * defaultValue. Any empty name, or a checked reflection failure such as a missing class or
     * method, yields defaultValue. Runtime exceptions, including a ClassCastException from a
     * non-String result, propagate to resolveCountry's catch.
     */
    private static String invokeStaticMethod(String methodName, String key, String className, String defaultValue) {
        if (TextUtils.isEmpty(methodName) || TextUtils.isEmpty(key) || TextUtils.isEmpty(className)) {
            Log.w(TAG, StringDecoder.decodeString("").intern());
            return defaultValue;
        }

        try {
            Class<?> delegate = Class.forName(className);
            Method method = delegate.getMethod(methodName, String.class, String.class);
            return (String) method.invoke(delegate, key, defaultValue);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            Log.e(TAG, StringDecoder.decodeString("").intern(), e);
        }
        return defaultValue;
    }

    private void detectCountry(Context context, boolean delegate) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                .getSystemService(StringDecoder.decodeString("").intern());
        if (telephonyManager != null) {
            // Phone type 2 is TelephonyManager.PHONE_TYPE_CDMA. The SIM country is used when
            // delegate is false or the phone is CDMA, and the network country otherwise.
            if (!delegate || telephonyManager.getPhoneType() == 2) {
                countryCode = telephonyManager.getSimCountryIso();
                previousCode = StringDecoder.decodeString("").intern();
                Log.e(TAG, StringDecoder.decodeString("").intern()
                        + countryCode);
            } else {
                countryCode = telephonyManager.getNetworkCountryIso();
                previousCode = StringDecoder.decodeString("").intern();
                Log.e(TAG, StringDecoder.decodeString("").intern()
                        + countryCode);
            }
        }
        // Also runs when no TelephonyManager is available, leaving whatever the earlier step
        // produced unless it fails the length check.
        normalizeCountry();
    }

    /**
     * Only values of exactly two characters survive. For example, "cn" is kept, while null or
     * "usa" resets both fields to the marker.
     */
    private void normalizeCountry() {
        if (countryCode == null || countryCode.length() != 2) {
            countryCode = previousCode = StringDecoder.decodeString("").intern();
        }
    }

    private void resolveCountry(Context context, boolean delegate) {
        // Checked before the try, so a null context is not swallowed by the catch below.
        Objects.requireNonNull(context, StringDecoder.decodeString("").intern());
        try {
            queryCountryFallback();
            if (hasCountry()) {
                Log.d(TAG, StringDecoder.decodeString("").intern());
                return;
            }

            detectCountry(context, delegate);
            if (hasCountry()) {
                Log.d(TAG, StringDecoder.decodeString("").intern());
                return;
            }

            queryCountryService();
            if (hasCountry()) {
                Log.d(TAG, StringDecoder.decodeString("").intern());
            }
        } catch (Exception e) {
            Log.w(TAG, StringDecoder.decodeString("").intern());
        }
    }

    private void queryCountryService() {
        String methodName = StringDecoder.decodeString("").intern();
        String key = StringDecoder.decodeString("").intern();
        String className = StringDecoder.decodeString("").intern();
        String defaultValue = StringDecoder.decodeString("").intern();
        countryCode = invokeStaticMethod(methodName, key, className, defaultValue);
        previousCode = StringDecoder.decodeString("").intern();
        Log.d(TAG, StringDecoder.decodeString("").intern()
                + countryCode);
        // The result is kept only if it matches one fixed string, ignoring case. Any other value
        // falls back to defaultValue without the two-character check.
        if (!StringDecoder.decodeString("").intern().equalsIgnoreCase(countryCode)) {
            Log.e(TAG, StringDecoder.decodeString("").intern());
            countryCode = defaultValue;
            previousCode = defaultValue;
        }
    }

    private void queryCountryFallback() {
        previousCode = StringDecoder.decodeString("").intern();
        String methodName = StringDecoder.decodeString("").intern();
        String key = StringDecoder.decodeString("").intern();
        String className = StringDecoder.decodeString("").intern();
        String defaultValue = StringDecoder.decodeString("").intern();
        countryCode = invokeStaticMethod(methodName, key, className, defaultValue);

        Log.e(TAG, StringDecoder.decodeString("").intern()
                + countryCode);
        // Two specific results, compared ignoring case, are replaced by defaultValue. Every other
        // result goes through the two-character check instead.
        if (StringDecoder.decodeString("").intern().equalsIgnoreCase(countryCode) || StringDecoder.decodeString("").intern().equalsIgnoreCase(countryCode)) {
            Log.e(TAG, StringDecoder.decodeString("").intern());
            countryCode = defaultValue;
            previousCode = defaultValue;
        } else {
            normalizeCountry();
        }
    }

    private boolean hasCountry() {
        // The comparison is case-sensitive, so it should be done before the constructor uppercases
        // the value.
        return !StringDecoder.decodeString("").intern().equals(countryCode);
    }

    public String getCountry() {
        return countryCode;
    }

}
