package com.huawei.hms.framework.network.grs.d;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;

/** Whether a stored expiry time (in milliseconds) has passed. */
public class ExpiryUtils {
    private final static String a = "";

    /**
     * Whether the given time has passed.
     *
     * @param ms Millisecond standard
     * @return boolean
     */
    public static boolean a(Long ms) {
        if (ms == null) {
            Logger.v(a, StringDecoder.decodeString("").intern());
            return true;
        }

        try {
            long now = System.currentTimeMillis();
            if (ms - now >= 0) {
                Logger.v(a, StringDecoder.decodeString("").intern());
                return false;
            } else {
                Logger.v(a, StringDecoder.decodeString("").intern());
                return true;
            }
        } catch (NumberFormatException e) {
            Logger.v(a, StringDecoder.decodeString("").intern());
            return true;
        }
    }

    /**
     * Whether the given time passes within the specified time.
     *
     * @param ms Millisecond standard
     * @param within Specified time
     * @return boolean
     */
    public static boolean a(Long ms, long within) {
        if (ms == null) {
            Logger.v(a, StringDecoder.decodeString("").intern());
            return true;
        }

        try {
            long now = System.currentTimeMillis();
            if (ms - (now + within) >= 0) {
                Logger.v(a, StringDecoder.decodeString("").intern());
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            Logger.v(a, StringDecoder.decodeString("").intern());
            return true;
        }
    }
}
