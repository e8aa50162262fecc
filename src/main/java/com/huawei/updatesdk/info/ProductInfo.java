/*
 * Supplies InfoProvider with a fixed type, version 2, a signature read from SettingsStore with an
 * empty default, and a product model exposed only when TokenVerifier accepts the token.
 */
package com.huawei.updatesdk.info;

import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.util.check.SettingsStore;
import com.huawei.updatesdk.util.check.TokenVerifier;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo extends InfoProvider {

    @Override
    public String getType() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    String getSignature() {
        return SettingsStore.get(StringDecoder.decodeString("").intern(), "");
    }

    @Override
    String getProductModel() {
        // Without a valid token the model is an empty string instead of Build.PRODUCT.
        if (TokenVerifier.validateToken()) {
            return Build.PRODUCT;
        }

        return "";
    }

    @Override
    public List<String> getKeys() {
        // A new one-element list is built on each call, so a caller's changes do not affect later
        // calls.
        List<String> list = new ArrayList<String>();
        list.add(StringDecoder.decodeString("").intern());
        return list;
    }

}
