/*
 * Static string and time helpers, each passing its arguments unchanged to one StringUtil method;
 * the two-argument a gives the key that h stores its events under.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.StringUtil;

import java.util.Set;

/**
 * String helpers, through {@link StringUtil}.
 */
public final class n {
    private n() {
    }

    public static String a(String tag, String type) {
        return StringUtil.joinIfNotDefault(tag, type);
    }

    public static String a(String tag, String type, String id) {
        return StringUtil.joinWithPrefix(tag, type, id);
    }

    public static Set<String> a(Set<String> tags) {
        return StringUtil.expandVariants(tags);
    }

    public static String a(int index) {
        return StringUtil.intToText(index);
    }

    public static long a(String pattern, long time) {
        return StringUtil.formatAndParseTime(pattern, time);
    }
}
