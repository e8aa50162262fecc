/*
 * Gathers device, network and app values for reporting; the class holds no state and each method
 * stands alone. A Pa is built from a Bundle, with the app's package name used when the first
 * string is blank. Other methods return the OS release and model, a reflectively fetched string,
 * and a network label chosen from ConnectivityManager and TelephonyManager. They also return the
 * operator code and a LinkedHashMap filled from twenty Ma getters in a fixed order.
 */
package com.huawei.hms.scankit.p;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import apkmanager.stringen.v1.StringDecoder;

import java.util.LinkedHashMap;

public class Sa {
    public static final String a = "";

    /**
     * A null bundle yields a default Pa; otherwise five strings and one boolean are read, and
     * Bundle gives null or false for absent keys.
     */
    public static Pa a(Context context, Bundle bundle) {
        if (bundle == null) {
            return new Pa();
        }
        String string = bundle.getString(StringDecoder.decodeString("").intern());
        // A null or empty value is logged and replaced by the package name, so Pa does not get a
        // blank first argument.
        if (string == null || string.equals("")) {
            Qa.c(a, StringDecoder.decodeString("").intern());
            string = context.getPackageName();
        }
        return new Pa(string, bundle.getString(StringDecoder.decodeString("").intern()), bundle.getString(StringDecoder.decodeString("").intern()), bundle.getString(StringDecoder.decodeString("").intern()), bundle.getBoolean(StringDecoder.decodeString("").intern()), bundle.getString(StringDecoder.decodeString("").intern()));
    }

    // Invokes a static String method looked up by reflection; null if it is missing.
    public static String d() {
        // Failures other than a missing class or method, such as an invocation error, yield an
        // empty string instead of null, so callers can tell the two cases apart.
        try {
            Class<?> cls = Class.forName(StringDecoder.decodeString("").intern());
            // The target is static, so the Class object passed as the receiver is ignored by
            // invoke.
            return (String) cls.getDeclaredMethod(StringDecoder.decodeString("").intern(), String.class).invoke(cls, StringDecoder.decodeString("").intern());
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            return "";
        }
    }

    public static String a() {
        return Build.VERSION.RELEASE;
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String a(Context context) {
        // This initial value is returned when context is null, when the permission is not granted,
        // or when no active network is found.
        String decodeString = StringDecoder.decodeString("").intern();
        if (context == null) {
            return decodeString;
        }
        NetworkInfo activeNetworkInfo = null;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Zero is PackageManager.PERMISSION_GRANTED.
        if (!(packageManager.checkPermission(StringDecoder.decodeString("").intern(), packageName) == 0)) {
            return decodeString;
        }
        String connectivityService = StringDecoder.decodeString("").intern();
        // A SecurityException is logged and leaves activeNetworkInfo null, so the initial value is
        // kept.
        try {
            activeNetworkInfo = ((ConnectivityManager) context.getSystemService(connectivityService)).getActiveNetworkInfo();
        } catch (SecurityException e) {
            Qa.c(a, StringDecoder.decodeString("").intern());
        }
        // Type 1 is ConnectivityManager.TYPE_WIFI and type 0 is TYPE_MOBILE; any other type keeps
        // the initial value.
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == 1) {
            decodeString = StringDecoder.decodeString("").intern();
        } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == 0) {
            decodeString = activeNetworkInfo.getSubtypeName();
            // Cases are TelephonyManager network-type codes: 1, 2, 4, 7 and 11 return one label,
            // 13 returns another, and the nine listed codes break to the shared label at the end.
            switch (((TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern())).getNetworkType()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return StringDecoder.decodeString("").intern();
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    break;
                case 13:
                    return StringDecoder.decodeString("").intern();
                default:
                    // For unlisted codes the subtype name is returned as is, unless it matches one
                    // of three names, which then get the same label as the nine codes.
                    if (!decodeString.equalsIgnoreCase(StringDecoder.decodeString("").intern())
                            && !decodeString.equalsIgnoreCase(StringDecoder.decodeString("").intern())
                            && !decodeString.equalsIgnoreCase(StringDecoder.decodeString("").intern())) {
                        return decodeString;
                    }
                    break;
            }
            decodeString = StringDecoder.decodeString("").intern();
        }
        return decodeString;
    }

    /**
     * LinkedHashMap keeps insertion order, so entries iterate in the order these puts run.
     */
    public static LinkedHashMap<String, String> a(Ma appInfo) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.p());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.e());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.t());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.r());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.b());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.q());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.g());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.f());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.s());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.o());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.n());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.c());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.d());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.h());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.j());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.k());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.a());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.l());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.m());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), appInfo.i());
        return linkedHashMap;
    }

    public static String b() {
        return "";
    }

    public static String e() {
        return StringDecoder.decodeString("").intern();
    }

    /**
     * A null context yields an empty string; otherwise the result is TelephonyManager's numeric
     * operator code.
     */
    public static String b(Context context) {
        if (context == null) {
            return "";
        }
        return ((TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern())).getNetworkOperator();
    }
}
