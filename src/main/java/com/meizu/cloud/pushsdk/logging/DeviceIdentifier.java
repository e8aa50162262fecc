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
    public static boolean isPropertyEmpty() {
        String value = SystemProperties.getSystemProperty(StringDecoder._se_v1("").intern());
        boolean isEmpty = TextUtils.isEmpty(value);
        if (isEmpty) {
            DebugLogger.i(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern());
            return true;
        } else {
            DebugLogger.i(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern() + value);
            return false;
        }
    }

    public static String getTelephonyDeviceId(Context context) {
        String imei = null;
        try {
            InvokeResult<String> invokeResult = ClassHolder.of(StringDecoder._se_v1("").intern()).method(StringDecoder._se_v1("").intern(), new Class[0]).invoke();
            if (invokeResult.success && !TextUtils.isEmpty(invokeResult.value)) {
                imei = invokeResult.value;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder._se_v1("").intern());
                if (telephonyManager != null) {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getFallbackId(Context context) {
        return null;
    }

    private static String buildSerialId(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String serial = Build.SERIAL;
        DebugLogger.i(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern() + serial);
        if (!TextUtils.isEmpty(serial)) {
            stringBuilder.append(serial);
            String fallbackId = getFallbackId(context);
            DebugLogger.e(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern() + fallbackId);
            if (!TextUtils.isEmpty(fallbackId)) {
                stringBuilder.append(fallbackId.replace(StringDecoder._se_v1("").intern(), "").toUpperCase());
            } else {
                return null;
            }
        } else {
            return null;
        }
        return stringBuilder.toString();
    }
}
