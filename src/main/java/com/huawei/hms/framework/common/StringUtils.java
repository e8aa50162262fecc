package com.huawei.hms.framework.common;

import java.nio.charset.StandardCharsets;

/** String helpers of the network framework. */
public class StringUtils {
    public static String byte2Str(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
