package com.huawei.agconnect.config;

import android.content.Context;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.config.secure.ServicesConfigImpl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The app's AppGallery Connect configuration, one per package. */
public abstract class AGConnectServicesConfig {
    private static final Map<String, AGConnectServicesConfig> CONFIGS = new HashMap<>();

    public static AGConnectServicesConfig fromContext(Context context) {
        String packageName = context.getPackageName();
        synchronized (CONFIGS) {
            AGConnectServicesConfig config = CONFIGS.get(packageName);
            if (config == null) {
                Context appContext = context.getApplicationContext();
                config = new ServicesConfigImpl(appContext != null ? appContext : context, packageName);
                CONFIGS.put(packageName, config);
            }
            return config;
        }
    }

    public abstract boolean getBoolean(String path);

    public abstract boolean getBoolean(String path, boolean defValue);

    public abstract Context getContext();

    public abstract String getIdentifier();

    public abstract int getInt(String path);

    public abstract int getInt(String path, int defValue);

    public abstract String getPackageName();

    public abstract AGCRoutePolicy getRoutePolicy();

    public abstract String getString(String path);

    public abstract String getString(String path, String defValue);

    public abstract void overlayWith(LazyInputStream stream);

    public abstract void overlayWith(InputStream stream);

    public abstract void setParam(String path, String value);

    public abstract void setRoutePolicy(AGCRoutePolicy policy);
}
