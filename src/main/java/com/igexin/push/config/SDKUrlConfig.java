package com.igexin.push.config;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.connect.AddressInfo;
import com.igexin.push.connect.ConnectionManager;
import com.igexin.push.connect.XfrStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's server addresses: the push gateways ("scheme://host:port"), the BI upload and the IDC config URLs.
 * The defaults are hidden; each has a setter so that start-up config (or a test) can point it elsewhere.
 */
public final class SDKUrlConfig {

    private static volatile String[] xfrAddress = {StringDecoder.decodeString("").intern()};
    private static volatile String connectAddress;
    private static volatile String biUploadServiceUrl = StringDecoder.decodeString("").intern();
    private static volatile String idcConfigUrl = StringDecoder.decodeString("").intern();

    private SDKUrlConfig() {
    }

    public static String[] getXfrAddress() {
        return xfrAddress;
    }

    public static void setXfrAddress(String[] addresses) {
        xfrAddress = addresses;
    }

    public static boolean hasMultipleXfr() {
        return xfrAddress.length > 1;
    }

    /** A new, mutable copy of the gateway list on every call (callers clear it). */
    public static List<String> getDefaultXfrList() {
        return new ArrayList<>(Arrays.asList(xfrAddress));
    }

    /** The gateway to connect to: the set address, else the fastest probed gateway, else the first default. */
    public static String getConnectAddress() {
        if (connectAddress != null) {
            return connectAddress;
        }
        if (hasMultipleXfr()) {
            try {
                XfrStats stats = (XfrStats) ConnectionManager.getInstance().getRecord();
                synchronized (stats.lock) {
                    if (stats.entries != null && !stats.entries.isEmpty()) {
                        AddressInfo best = stats.entries.get(0);
                        if (best.getAddress() != null) {
                            return best.getAddress();
                        }
                    }
                }
            } catch (Exception ignored) {
                // no probe result yet
            }
        }
        return xfrAddress[0];
    }

    public static void setConnectAddress(String address) {
        connectAddress = address;
    }

    public static String getBiUploadServiceUrl() {
        return biUploadServiceUrl;
    }

    public static void setBiUploadServiceUrl(String url) {
        biUploadServiceUrl = url;
    }

    public static String getIdcConfigUrl() {
        return idcConfigUrl;
    }

    public static void setIdcConfigUrl(String url) {
        idcConfigUrl = url;
    }
}
