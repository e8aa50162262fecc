/*
 * Turns a numeric result code into a message string through one switch. Each of the eleven listed
 * codes maps to its own decoded string, and any other code falls to a default that appends the
 * number itself.
 */
package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.StringDecoder;

/**
 * Maps result codes to message strings.
 */
public final class AvailableUpdateCodes {
    /**
     * Holds no state and has no side effects; intern() makes repeated results for the same code
     * share one String instance.
     */
    public static String messageForCode(int code) {
        switch (code) {
            case 1000:
                return StringDecoder.decodeString("").intern();
            case 1201:
                return StringDecoder.decodeString("").intern();
            case 1202:
                return StringDecoder.decodeString("").intern();
            case 1203:
                return StringDecoder.decodeString("").intern();
            case 2000:
                return StringDecoder.decodeString("").intern();
            case 2100:
                return StringDecoder.decodeString("").intern();
            case 2101:
                return StringDecoder.decodeString("").intern();
            case 2201:
                return StringDecoder.decodeString("").intern();
            case 2202:
                return StringDecoder.decodeString("").intern();
            case 2203:
                return StringDecoder.decodeString("").intern();
            case 2204:
                return StringDecoder.decodeString("").intern();
            default:
                // An unlisted code such as 1500 gets its number appended after the decoded text,
                // so the caller can still see which code arrived.
                return StringDecoder.decodeString("").intern() + code;
        }
    }
}
