package com.meizu.cloud.pushsdk.platform;

/**
 * A push id may be stored with a leading segment before its device-id part ("segment_deviceid..."):
 * convertPushId gives the part after the first separator, which is compared with the device id again.
 */
public class TokenHelper {
    private static final char SEPARATOR = '_';

    public static String convertPushId(String pushId) {
        if (pushId == null) {
            return null;
        }
        int index = pushId.indexOf(SEPARATOR);
        return index >= 0 ? pushId.substring(index + 1) : pushId;
    }
}
