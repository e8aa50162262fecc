/*
 * Base for device reports. The public fields capture the SDK version, OS release, package name and
 * language when each report object is constructed, while the device id, model, session id and
 * token are filled in afterwards through setters.
 */
package com.huawei.hms.scankit.core;

import android.os.Build;

import java.util.Locale;

/**
 * The values every device report carries.
 */
public abstract class BaseReport implements RequestInfo {
    public String sdkVersion = AppContextHolder.getSdkVersion();
    public String osVersion = Build.VERSION.RELEASE;
    /**
     * Empty when AppContextHolder has no context at construction time.
     */
    public String packageName = AppContextHolder.getContext() == null ? "" : AppContextHolder.getContext().getPackageName();
    public String language = Locale.getDefault().getLanguage();
    public String extra = "";
    protected String deviceId;
    protected String model;
    protected String sessionId;
    protected String token;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
