package com.huawei.updatesdk.service.otaupdate;

import android.content.Context;

import com.huawei.updatesdk.support.app.context.ContextProvider;

/**
 * In-memory settings of the update check: the package it checks (the app's own) and the service country.
 */
public final class UpdateSettings {

    private static final UpdateSettings INSTANCE = new UpdateSettings();

    private volatile String serviceCountry;

    private UpdateSettings() {
    }

    public static UpdateSettings getInstance() {
        return INSTANCE;
    }

    public String getPackageName() {
        Context context = ContextProvider.getInstance().getContext();
        return context == null ? null : context.getPackageName();
    }

    public String getServiceCountry() {
        return serviceCountry;
    }

    public void setServiceCountry(String serviceCountry) {
        this.serviceCountry = serviceCountry;
    }
}
