package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Limits of event names, values and parameter maps.
 */
public final class LengthValidator {
    private static final int MAX_EVENT_LENGTH = 256;
    private static final int MAX_PARAMS = 2048;
    private static final int MAX_PARAM_LENGTH = 200 * 1024;

    private LengthValidator() {
    }

    /** Whether value is non-empty and at most max characters. */
    public static boolean isValid(String tag, String value, int max) {
        return !TextUtils.isEmpty(value) && value.length() <= max;
    }

    /** True when the event name is unusable: empty or too long. */
    public static boolean checkText(String text) {
        return TextUtils.isEmpty(text) || text.length() > MAX_EVENT_LENGTH;
    }

    /** True when the parameters are acceptable (null is). */
    public static boolean checkParams(LinkedHashMap<String, String> params) {
        if (params == null) {
            return true;
        }
        if (params.size() > MAX_PARAMS) {
            return false;
        }
        int total = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            total += (entry.getKey() == null ? 0 : entry.getKey().length())
                + (entry.getValue() == null ? 0 : entry.getValue().length());
        }
        return total <= MAX_PARAM_LENGTH;
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
