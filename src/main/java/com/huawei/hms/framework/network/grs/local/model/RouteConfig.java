/*
 * Holds a route config's version, its expiry value and its services keyed by name. Services live
 * in a ConcurrentHashMap, and both service accessors check for null first. setVersion simply
 * forwards to b(String).
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Root of a local route config: version, expiry and the services by name. */
public class RouteConfig {
    private String version;

    private long expire;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why a(String) and a(String,
     * RouteService) check for null before touching it.
     */
    private final Map<String, RouteService> services = new ConcurrentHashMap<>(16);

    public void b(String version) {
        this.version = version;
    }

    public void setVersion(String version) {
        b(version);
    }

    public String a() {
        return version;
    }

    public void a(long expire) {
        this.expire = expire;
    }

    public long b() {
        return expire;
    }

    public RouteService a(String serviceName) {
        // A null name returns null without a lookup.
        return serviceName == null ? null : services.get(serviceName);
    }

    public void a(String serviceName, RouteService detail) {
        // A null name or detail is silently ignored; a service already stored under the same name
        // is replaced.
        if (serviceName != null && detail != null) {
            services.put(serviceName, detail);
        }
    }
}
