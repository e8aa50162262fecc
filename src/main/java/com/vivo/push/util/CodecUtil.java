package com.vivo.push.util;

import android.util.Base64;

import com.vivo.push.crypto.KeyStoreRsaSigner;

import java.security.PublicKey;

/** Signature checks and key encoding for the messages exchanged with the push service. */
public final class CodecUtil {
    private CodecUtil() {
    }

    public static boolean verify(byte[] data, PublicKey key, byte[] signature) {
        return new KeyStoreRsaSigner(null).verify(data, key, signature);
    }

    public static String encode(PublicKey key) {
        return key == null ? null : Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }
}
