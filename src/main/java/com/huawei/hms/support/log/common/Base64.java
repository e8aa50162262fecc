package com.huawei.hms.support.log.common;

import com.huawei.appgallery.serviceverifykit.cert.ByteCodec;

/** Base64 decoding. */
public class Base64 {
    /** @throws IllegalArgumentException on text that is not Base64 */
    public static byte[] decode(String text) {
        byte[] bytes = ByteCodec.decode(text);
        if (bytes == null) {
            throw new IllegalArgumentException("bad base64");
        }
        return bytes;
    }
}
