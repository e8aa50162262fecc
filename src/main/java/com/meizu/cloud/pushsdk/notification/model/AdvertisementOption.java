package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * The advertised package of an ad message and the package whose install it promotes.
 * JSON, under hidden keys: ad package, install package.
 */
public class AdvertisementOption {
    private final String adPackage;
    private final String adInstallPackage;

    public AdvertisementOption(String adPackage, String adInstallPackage) {
        this.adPackage = adPackage;
        this.adInstallPackage = adInstallPackage;
    }

    public static AdvertisementOption fromJson(JSONObject json) {
        return new AdvertisementOption(json.optString(StringDecoder.decodeString("").intern(), null), json.optString(StringDecoder.decodeString("").intern(), null));
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getAdInstallPackage() {
        return adInstallPackage;
    }
}
