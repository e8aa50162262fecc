package com.huawei.hms.scankit.aiscan.common;

/**
 * {@link FormatException} under its short name.
 */
public class a extends FormatException {
    public static a a() {
        return new a();
    }
}
