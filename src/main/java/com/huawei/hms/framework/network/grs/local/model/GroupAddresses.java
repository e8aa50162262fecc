package com.huawei.hms.framework.network.grs.local.model;

import java.util.HashMap;
import java.util.Map;

/** The addresses of a service for one country group: key to URL. */
public class GroupAddresses {
    private String groupId;

    private Map<String, String> addresses = new HashMap<>();

    public void a(String groupId) {
        this.groupId = groupId;
    }

    public String b() {
        return groupId;
    }

    public void a(Map<String, String> addresses) {
        this.addresses = addresses == null ? new HashMap<String, String>() : addresses;
    }

    public Map<String, String> a() {
        return addresses;
    }
}
