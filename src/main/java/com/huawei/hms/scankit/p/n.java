package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.StringUtil2;

import java.util.Set;

/**
 * String helpers, through {@link StringUtil2}.
 */
public final class n {
    private n() {
    }

    public static String a(String tag, String type) {
        return StringUtil2.joinIfNotDefault(tag, type);
    }

    public static String a(String tag, String type, String id) {
        return StringUtil2.joinWithPrefix(tag, type, id);
    }

    public static Set<String> a(Set<String> tags) {
        return StringUtil2.expandVariants(tags);
    }

    public static String a(int index) {
        return StringUtil2.intToText(index);
    }

    public static long a(String pattern, long time) {
        return StringUtil2.formatAndParseTime(pattern, time);
    }
}
