package com.huawei.appgallery.serviceverifykit.cert;

import android.util.Base64;

/** Base64 decoding of certificates and signatures. */
public class ByteCodec {
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
