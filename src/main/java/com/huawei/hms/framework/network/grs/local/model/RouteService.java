package com.huawei.hms.framework.network.grs.local.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A service of the route config: its name, route-by rule, addresses by group, and its own country groups. */
public class RouteService {
    private String name;

    private String routeBy;

    private final Map<String, GroupAddresses> addresses = new ConcurrentHashMap<>(16);

    private List<CountryGroup> countryGroups;

    public void b(String name) {
        this.name = name;
    }

    public String c() {
        return name;
    }

    public void c(String routeBy) {
        this.routeBy = routeBy;
    }

    /** The route-by rule, e.g. a list of country sources. */
    public String b() {
        return routeBy;
    }

    public void a(String groupId, GroupAddresses address) {
        if (groupId != null && address != null) {
            addresses.put(groupId, address);
        }
    }

    public GroupAddresses a(String groupId) {
        return groupId == null ? null : addresses.get(groupId);
    }

    public void a(List<CountryGroup> groups) {
        this.countryGroups = groups;
    }

    public List<CountryGroup> a() {
        return countryGroups;
    }
}
