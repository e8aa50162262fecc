package com.huawei.hms.scankit.core;

import java.nio.charset.StandardCharsets;

/**
 * A cipher of the reporter: encryption keyed by a hex or id string, output as text.
 */
public interface CryptoApi {
    String encrypt(String key, byte[] data);

    String decrypt(String key, String data);

    default String encryptText(String key, String text) {
        return encrypt(key, text.getBytes(StandardCharsets.UTF_8));
    }

    default String encryptString(String key, String text) {
        return encryptText(key, text);
    }

    default String encrypt(String key, String text) {
        return encryptString(key, text);
    }

    default String sign(String key, String text) {
        return encryptString(key, text);
    }
}
