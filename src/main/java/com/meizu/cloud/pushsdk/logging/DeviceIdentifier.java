/*
 * Builds and caches a device identifier. getDeviceId reads a system property through
 * SystemProperties; when it is non-empty, the ID is Build.SERIAL followed by the MAC address or
 * Android ID, otherwise a reflectively invoked static method, then TelephonyManager, supplies a
 * device ID. The result sits in a static cache that is reused only once it is non-empty, so a null
 * or empty result is computed again on the next call.
 */
package com.meizu.cloud.pushsdk.logging;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.reflect.ClassHolder;
import com.meizu.cloud.pushsdk.reflect.InvokeResult;

public class DeviceIdentifier {
    /**
     * Empty means not yet computed; the field is not synchronized, so concurrent first calls may
     * each compute and store a value.
     */
    private static String cachedId = "";

    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(cachedId)) return cachedId;
        if (!isPropertyEmpty()) {
            cachedId = buildSerialId(context);
        } else {
            cachedId = getTelephonyDeviceId(context);
        }
        return cachedId;
    }
    /**
     * A failed reflective read also counts as empty here, because getSystemProperty returns null
     * in that case.
     */
    public static boolean isPropertyEmpty() {
        String value = SystemProperties.getSystemProperty(StringDecoder.decodeString("").intern());
        boolean isEmpty = TextUtils.isEmpty(value);
        if (isEmpty) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return true;
        } else {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + value);
            return false;
        }
    }

    /**
     * The reflective static call is tried first; TelephonyManager.getDeviceId is used only when
     * that call fails or returns an empty value, and any exception is printed and yields null.
     */
    public static String getTelephonyDeviceId(Context context) {
        String imei = null;
        try {
            InvokeResult<String> invokeResult = ClassHolder.of(StringDecoder.decodeString("").intern()).method(StringDecoder.decodeString("").intern(), new Class[0]).invokeStatic();
            if (invokeResult.success && !TextUtils.isEmpty(invokeResult.value)) {
                imei = invokeResult.value;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
                if (telephonyManager != null) {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * The hardware address wins; Settings.Secure.ANDROID_ID is read only when no network interface
     * reports one.
     */
    public static String getFallbackId(Context context) {
        String address = getHardwareAddress();
        return address != null ? address
                : android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    // MAC address of the first network interface that has one, as colon-separated hex (none for apps on API 30+)
    private static String getHardwareAddress() {
        try {
            for (java.net.NetworkInterface networkInterface : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // Interfaces without an address, such as ones returning null or an empty array,
                // are skipped so the first real address is used.
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    // b & 0xff makes the byte unsigned so it formats as two hex digits, and a
                    // colon goes before every byte after the first, e.g. bytes 0x02, 0xAB give
                    // "02:ab".
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), String.valueOf(e.getMessage()));
        }
        return null;
    }

    /**
     * Returns null unless both the serial and the fallback ID are non-empty; otherwise the serial
     * followed by the fallback ID with every occurrence of a decoded string removed and the rest
     * upper-cased.
     */
    private static String buildSerialId(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String serial = Build.SERIAL;
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + serial);
        if (!TextUtils.isEmpty(serial)) {
            stringBuilder.append(serial);
            String fallbackId = getFallbackId(context);
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + fallbackId);
            if (!TextUtils.isEmpty(fallbackId)) {
                stringBuilder.append(fallbackId.replace(StringDecoder.decodeString("").intern(), "").toUpperCase());
            } else {
                return null;
            }
        } else {
            return null;
        }
        return stringBuilder.toString();
    }
}
