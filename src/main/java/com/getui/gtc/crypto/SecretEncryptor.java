/*
 * Encrypts a byte array with a symmetric key made from a password's bytes. It first checks that
 * the key is 1–256 bytes long and has at most three 0x0E bytes. The key and algorithm go to
 * CryptTools, and the encrypt call gets null as its third argument.
 */
package com.getui.gtc.crypto;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.crypt.CryptTools;

import javax.crypto.SecretKey;

/**
 * 加密
 */
public final class SecretEncryptor {

    /**
     * 用密钥加密数据。
     *
     * @param raw      要加密的数据数组
     * @param password 密码
     * @return 密文，加密失败时为null
     */
    public static byte[] encrypt(
            byte[] raw,
            String password) {
        // Default-charset bytes are used, and a null password throws NullPointerException.
        return encryptWithKey(raw, password.getBytes());
    }

    /**
     * 加密函数。
     *
     * @param raw 要加密的数据数组
     * @param key 密钥
     * @return 密文
     */
    private static byte[] encryptWithKey(byte[] raw, byte[] key) {
        boolean valid = (key.length > 0) && (key.length <= 256);
        if (valid) {
            // 密钥中值为0x0E的字节不能超过3个
            int count = 0;
            for (int i = 0, size = key.length; i < size; i++) {
                int value = key[i] & 0xFF;
                if (value == 0x0000000E) {
                    // The loop stops at the fourth 0x0E. Three such bytes pass the check, while a
                    // fourth makes count 4 and fails it.
                    if (++count > 3) {
                        break;
                    }
                }
            }
            valid = (count <= 3);
        }
        if (!valid) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        }
        // An empty input is rejected with an exception, and a null input throws
        // NullPointerException here.
        if (raw.length <= 0) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        }
        final String algorithm = StringDecoder.decodeString("").intern();
        // This call is outside the try, so its exceptions reach the caller instead of becoming
        // null.
        final SecretKey secretKey = CryptTools.wrapperKey(algorithm, key);
        try {
            return CryptTools.encrypt(algorithm, secretKey, null, raw);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns null. encryptFile then fails on the write and deletes its output.
            return null;
        }
    }
}
