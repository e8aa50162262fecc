package com.huawei.hms.framework.network.grs.local.model;

/** Root of the app's route config, which also names the app. */
public class LocalConfigRoot extends RouteConfig {
    private String appName = "";

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName == null ? "" : appName;
    }
}
