package com.huawei.hms.framework.network.grs.local.model;

import java.util.Set;

/** A country group read from the app's route config (field names of that format). */
public class CountryGroup extends b {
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
