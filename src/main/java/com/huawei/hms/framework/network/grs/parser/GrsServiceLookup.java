package com.huawei.hms.framework.network.grs.parser;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.local.model.LocalConfigRoot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The local route configs of one package and base info: the app's config (GrsJsonParser) and the SDK's own
 * (GrsSdkConfigParser). Registered by
 * {@link com.huawei.hms.framework.network.grs.b.GrsServiceRegistry#a(String, GrsBaseInfo)}.
 */
public class GrsServiceLookup {
    protected static final Map<String, GrsServiceLookup> INSTANCES = new HashMap<>();

    private final GrsBaseInfo baseInfo;

    private volatile AbstractGrsParser appParser;

    private volatile AbstractGrsParser sdkParser;

    protected GrsServiceLookup(GrsBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    protected static String key(String packageName, GrsBaseInfo baseInfo) {
        return packageName + baseInfo.getGrsParasTag(false, true, null);
    }

    /** The registry of the package and base info, or null when none was made. */
    public static GrsServiceLookup getInstance(String packageName, GrsBaseInfo baseInfo) {
        synchronized (INSTANCES) {
            return INSTANCES.get(key(packageName, baseInfo));
        }
    }

    /** Loads both configs once and fills their country maps for the base info. */
    public synchronized void load(Context context) {
        if (appParser != null) {
            return;
        }
        AbstractGrsParser sdk = new com.huawei.hms.framework.network.grs.b.GrsSdkConfigParser(context, true);
        sdk.updateCountryCache(baseInfo);
        sdkParser = sdk;
        AbstractGrsParser app = new GrsJsonParser(context, true);
        app.updateCountryCache(baseInfo);
        appParser = app;
    }

    public LocalConfigRoot getLocalConfig() {
        AbstractGrsParser parser = appParser;
        if (parser != null && parser.getModel() instanceof LocalConfigRoot) {
            return (LocalConfigRoot) parser.getModel();
        }
        return null;
    }

    /** The address of the service under the key from the app's config, else from the SDK's; null if none. */
    public String getValue(Context context, com.huawei.hms.framework.network.grs.a.GrsCache store, String serviceName,
        String key, boolean isSync) {
        String value = null;
        AbstractGrsParser app = appParser;
        if (app != null) {
            value = app.getValue(context, store, baseInfo, serviceName, key, isSync);
        }
        AbstractGrsParser sdk = sdkParser;
        if (value == null && sdk != null) {
            value = sdk.getValue(context, store, baseInfo, serviceName, key, isSync);
        }
        return value;
    }

    protected Set<String> getServiceNames() {
        Set<String> names = new HashSet<>();
        if (appParser != null) {
            names.addAll(appParser.getSeenKeys());
        }
        if (sdkParser != null) {
            names.addAll(sdkParser.getSeenKeys());
        }
        return names;
    }
}
