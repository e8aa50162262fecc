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
        return StringDecoder._se_v1("").intern();
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    String getSignature() {
        return SettingsStore.getString(StringDecoder._se_v1("").intern(), "");
    }

    @Override
    String getProductModel() {
        if (TokenVerifier.validateToken()) {
            return Build.PRODUCT;
        }

        return "";
    }

    @Override
    public List<String> getKeys() {
        List<String> list = new ArrayList<String>();
        list.add(StringDecoder._se_v1("").intern());
        return list;
    }

}
