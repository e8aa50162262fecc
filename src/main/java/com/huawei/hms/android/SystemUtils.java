package com.huawei.hms.android;

import com.huawei.hms.framework.common.SystemPropUtils;

/** Device facts. */
public class SystemUtils {
    /** Whether the build declares itself a TV (build characteristics hold "tv"). */
    public static boolean isTVDevice() {
        String characteristics =
            SystemPropUtils.getProperty("get", "ro.build.characteristics", "android.os.SystemProperties", "");
        for (String item : characteristics.split(",")) {
            if ("tv".equals(item.trim())) {
                return true;
            }
        }
        return false;
    }
}
