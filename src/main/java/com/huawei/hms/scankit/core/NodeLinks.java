/*
 * Holds a name and four CacheEntry slots, which can be read directly, through getters, or by
 * string key through getByKey. Only the first and second slots have setters, so the third and
 * fourth are assigned through their public fields.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

public class NodeLinks {

    public CacheEntry fourth;
    public CacheEntry first;
    public String name;
    public CacheEntry second;
    public CacheEntry third;

    public NodeLinks(String str) {
        this.name = str;
    }

    public CacheEntry getFirst() {
        return this.first;
    }

    /**
     * Compares against four fixed keys, which select the second, first, third and fourth slot in
     * that order of checks. Any other key is logged as a warning and gives null, and so does a
     * known key whose slot is unset. A null key throws NullPointerException, because equals is
     * called on it.
     */
    public CacheEntry getByKey(String str) {
        if (str.equals(StringDecoder.decodeString("")
            .intern())) {
            return getSecond();
        }
        if (str.equals(StringDecoder.decodeString("")
            .intern())) {
            return getFirst();
        }
        if (str.equals(StringDecoder.decodeString("")
            .intern())) {
            return getThird();
        }
        if (str.equals(StringDecoder.decodeString("")
            .intern())) {
            return getFourth();
        }
        StringBuilder sb = new StringBuilder(String.valueOf(StringDecoder.decodeString("")
            .intern()));
        sb.append(str);
        Logger2.logWarning(StringDecoder.decodeString("")
            .intern(), sb.toString());
        return null;
    }

    public void setFirst(CacheEntry cacheEntry) {
        this.first = cacheEntry;
    }

    public CacheEntry getSecond() {
        return this.second;
    }

    public void setSecond(CacheEntry cacheEntry) {
        this.second = cacheEntry;
    }

    public CacheEntry getFourth() {
        return this.fourth;
    }

    public CacheEntry getThird() {
        return this.third;
    }
}
