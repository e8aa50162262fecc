/*
 * Holds the name, id and type of one API-call event as three plain strings, set through setters
 * that each return the same object so the calls can be chained.
 */
package com.huawei.hms.scankit.core;

/**
 * One API-call event: the API's name, id and type.
 */
public class AppInfo {
    private String name;
    private String id;
    private String type;

    public AppInfo setName(String name) {
        this.name = name;
        return this;
    }

    public AppInfo setId(String id) {
        this.id = id;
        return this;
    }

    public AppInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
