package com.huawei.hms.framework.network.grs.b;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.parser.GrsServiceLookup;

import java.util.Set;

/** The registry of loaded route configs of one package and base info. */
public class b extends GrsServiceLookup {
    private b(GrsBaseInfo baseInfo) {
        super(baseInfo);
    }

    /** The registry for the package and base info, created empty when absent. */
    public static b a(String packageName, GrsBaseInfo baseInfo) {
        String key = key(packageName, baseInfo);
        synchronized (INSTANCES) {
            GrsServiceLookup lookup = INSTANCES.get(key);
            if (!(lookup instanceof b)) {
                lookup = new b(baseInfo);
                INSTANCES.put(key, lookup);
            }
            return (b) lookup;
        }
    }

    /** All service names the local configs know. */
    public Set<String> b() {
        return getServiceNames();
    }
}
