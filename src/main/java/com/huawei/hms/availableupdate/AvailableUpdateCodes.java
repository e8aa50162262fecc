package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.H4029e307;

/**
 * Maps result codes to message strings.
 */
public final class AvailableUpdateCodes {
    public static String messageForCode(int code) {
        switch (code) {
            case 1000:
                return H4029e307._se_v1("").intern();
            case 1201:
                return H4029e307._se_v1("").intern();
            case 1202:
                return H4029e307._se_v1("").intern();
            case 1203:
                return H4029e307._se_v1("").intern();
            case 2000:
                return H4029e307._se_v1("").intern();
            case 2100:
                return H4029e307._se_v1("").intern();
            case 2101:
                return H4029e307._se_v1("").intern();
            case 2201:
                return H4029e307._se_v1("").intern();
            case 2202:
                return H4029e307._se_v1("").intern();
            case 2203:
                return H4029e307._se_v1("").intern();
            case 2204:
                return H4029e307._se_v1("").intern();
            default:
                return H4029e307._se_v1("").intern() + code;
        }
    }
}
