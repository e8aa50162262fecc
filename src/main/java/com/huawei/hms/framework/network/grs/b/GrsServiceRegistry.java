package com.huawei.hms.framework.network.grs.b;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.parser.GrsServiceLookup;

import java.util.Set;

/** The registry of loaded route configs of one package and base info. */
public class GrsServiceRegistry extends GrsServiceLookup {
    private GrsServiceRegistry(GrsBaseInfo baseInfo) {
        super(baseInfo);
    }

    /** The registry for the package and base info, created empty when absent. */
    public static GrsServiceRegistry a(String packageName, GrsBaseInfo baseInfo) {
        String key = key(packageName, baseInfo);
        synchronized (INSTANCES) {
            GrsServiceLookup lookup = INSTANCES.get(key);
            if (!(lookup instanceof GrsServiceRegistry)) {
                lookup = new GrsServiceRegistry(baseInfo);
                INSTANCES.put(key, lookup);
            }
            return (GrsServiceRegistry) lookup;
        }
    }

    /** All service names the local configs know. */
    public Set<String> b() {
        return getServiceNames();
    }
}
