/*
 * Exposes a constant debug switch; while it is off, debugTag returns an empty string.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

public class DebugUtil {
    public static final Boolean DEBUG = Boolean.FALSE;

    public static String debugTag() {
        return DEBUG.booleanValue() ? StringDecoder.decodeString("").intern() : "";
    }
}
