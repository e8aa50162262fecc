package com.huawei.hms.framework.network.grs.local.model;

import java.util.HashSet;
import java.util.Set;

/** A country group: its id, code, region and the countries it holds. */
public class b {
    private String id;

    private String code;

    private String region;

    private Set<String> countries = new HashSet<>();

    public void b(String id) {
        this.id = id;
    }

    public String b() {
        return id;
    }

    public void c(String code) {
        this.code = code;
    }

    public String c() {
        return code;
    }

    public void a(String region) {
        this.region = region;
    }

    public String d() {
        return region;
    }

    public void a(Set<String> countries) {
        this.countries = countries == null ? new HashSet<String>() : countries;
    }

    public Set<String> a() {
        return countries;
    }
}
