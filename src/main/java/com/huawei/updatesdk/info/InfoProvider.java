package com.huawei.updatesdk.info;

import java.util.List;

/**
 * Facts about the store product that serves updates. Its legacy info for the verify kit is the store's
 * package (the type) with each of its known signature keys.
 */
public abstract class InfoProvider {

    public abstract String getType();

    public abstract int getVersion();

    abstract String getSignature();

    abstract String getProductModel();

    public abstract List<String> getKeys();

    public String getLegacyKey() {
        return getType();
    }

    public List<String> getLegacyValues() {
        return getKeys();
    }
}
