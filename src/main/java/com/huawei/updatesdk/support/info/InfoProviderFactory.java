/*
 * Every call returns the same ProductInfo, created once when the class loads, so all callers share
 * one InfoProvider.
 */
package com.huawei.updatesdk.support.info;

import com.huawei.updatesdk.info.InfoProvider;
import com.huawei.updatesdk.info.ProductInfo;

/**
 * Gives the product info the module uses.
 */
public final class InfoProviderFactory {

    private static final InfoProvider PROVIDER = new ProductInfo();

    private InfoProviderFactory() {
    }

    public static InfoProvider getProvider() {
        return PROVIDER;
    }
}
