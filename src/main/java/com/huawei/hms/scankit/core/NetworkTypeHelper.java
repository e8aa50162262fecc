/*
 * Classifies the device's active network as a short label: a Wi-Fi label, a mobile label chosen
 * from the radio subtype, or a label for connection type 16. It returns an empty string in each of
 * these cases: the context is null, the checked permission is not granted, there is no connected
 * network, or the type matches none of those branches. resolveSubtypeName is public on its own and
 * maps a TelephonyManager subtype code to a label, falling back to the subtype name.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import apkmanager.stringen.v1.StringDecoder;

public class NetworkTypeHelper {

    public static String getNetworkType(Context context) {
        // Stays empty unless one of the type branches below assigns a label.
        String networkTypeString = "";
        String tag = StringDecoder.decodeString("").intern();
        if (context == null) {
            Logger2.info(tag, StringDecoder.decodeString("").intern());
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int permission = packageManager.checkPermission(StringDecoder.decodeString("").intern(), packageName);
        // Without the checked permission the method stops here and never queries
        // ConnectivityManager.
        if (PackageManager.PERMISSION_GRANTED != permission) {
            Logger2.info(tag, StringDecoder.decodeString("").intern());
            return "";
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(StringDecoder.decodeString("").intern());
        // A null service, no active network or a network that is not connected all leave the empty
        // default.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
                    networkTypeString = StringDecoder.decodeString("").intern();

                } else if (ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.getType()) {

                    String subTypeName = activeNetworkInfo.getSubtypeName();
                    Logger2.debug(tag, StringDecoder.decodeString("").intern() + subTypeName);
                    int networkType = activeNetworkInfo.getSubtype();
                    // Mobile networks are narrowed by subtype. For example, subtype 13 takes the
                    // LTE branch of resolveSubtypeName.
                    networkTypeString = resolveSubtypeName(networkType, subTypeName);
                } else if (16 == activeNetworkInfo.getType()) {
                    networkTypeString = StringDecoder.decodeString("").intern();
                    Logger2.info(tag, StringDecoder.decodeString("").intern() + networkTypeString);
                }
            }
        }
        return networkTypeString;
    }

    public static String resolveSubtypeName(int networkType, String subTypeName) {
        String networkTypeString;
        // Known codes fall into three groups. Codes 1, 2, 4, 7 and 11 get one label; codes 3, 5,
        // 6, 8, 9, 10, 12, 14 and 15 get a second label; code 13 gets a third.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: /* 1 */
            case TelephonyManager.NETWORK_TYPE_EDGE: /* 2 */
            case TelephonyManager.NETWORK_TYPE_CDMA: /* 4 */
            // Codes 7 and 11 are written as literals; the trailing comments name the constants
            // they match.
            case 7: /* TelephonyManager.NETWORK_TYPE_1xRTT */
            case 11: /* TelephonyManager.NETWORK_TYPE_IDEN */
                networkTypeString = StringDecoder.decodeString("").intern();
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS: /* 3 */
            case TelephonyManager.NETWORK_TYPE_EVDO_0: /* 5 */
            case TelephonyManager.NETWORK_TYPE_EVDO_A: /* 6 */
            case TelephonyManager.NETWORK_TYPE_HSDPA: /* 8 */
            case TelephonyManager.NETWORK_TYPE_HSUPA: /* 9 */
            case TelephonyManager.NETWORK_TYPE_HSPA: /* 10 */
            case TelephonyManager.NETWORK_TYPE_EVDO_B: /* 12 */
            case TelephonyManager.NETWORK_TYPE_EHRPD: /* 14 */
            case TelephonyManager.NETWORK_TYPE_HSPAP: /* 15 */
                networkTypeString = StringDecoder.decodeString("").intern();
                break;

            case TelephonyManager.NETWORK_TYPE_LTE: /* 13 */
                networkTypeString = StringDecoder.decodeString("").intern();
                break;

            // Any unlisted code, including 0, is decided by name. Three case-insensitive matches
            // map to one label, and any other name is returned unchanged.
            default:
                // subTypeName must be non-null when this branch is reached, or equalsIgnoreCase
                // throws NullPointerException.
                if (subTypeName.equalsIgnoreCase(StringDecoder.decodeString("").intern())
                        || subTypeName.equalsIgnoreCase(StringDecoder.decodeString("").intern())
                        || subTypeName.equalsIgnoreCase(StringDecoder.decodeString("").intern())) {
                    networkTypeString = StringDecoder.decodeString("").intern();
                } else {
                    networkTypeString = subTypeName;
                }
                break;
        }

        return networkTypeString;
    }
}
