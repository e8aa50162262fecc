package com.huawei.hms.framework.network.grs.local.model;

import java.util.HashSet;
import java.util.Set;

/**
 * A country group: its id, code, region and the countries it holds; the setters take the field names of the app's
 * route config.
 */
public class CountryGroup {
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

    public void setName(String name) {
        b(name);
    }

    public void setCode(String code) {
        c(code);
    }

    public void setRegion(String region) {
        a(region);
    }

    public void setCountries(Set<String> countries) {
        a(countries);
    }
}
