/*
 * Joins each entry as key=value with no separator between pairs, appends the key, and returns the
 * lowercase hex MD5 of the UTF-8 bytes.
 */
package com.meizu.cloud.pushsdk.platform;

import java.security.MessageDigest;
import java.util.Map;

/**
 * Signature of a push-server request: hex MD5 over "name=value" of each parameter in insertion order, then the key.
 */
public class RequestSigner {

    public static String sign(Map params, String key) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            // The order follows the map's iteration, so an unordered map gives an unstable
            // signature. For example, {a=1, b=2} with key k signs "a=1b=2k".
            for (Object entry : params.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                text.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (key != null) {
            text.append(key);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps a negative byte such as 0xF3 positive, so it prints as the two
                // digits f3.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
