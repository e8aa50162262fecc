package com.igexin.base.util.crypto;

import com.igexin.base.crypto.Hashing;

import java.nio.charset.StandardCharsets;

/** Symmetric cipher keyed by a text: RC4 under the MD5 of the key text, so encrypt and decrypt are the same step. */
public final class ByteCipher {

    private ByteCipher() {
    }

    public static byte[] encrypt(byte[] data, String key) {
        if (data == null || data.length == 0) {
            return data;
        }
        byte[] k = Hashing.hash(key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        return Rc4.crypt(data, k);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return encrypt(data, key);
    }
}
