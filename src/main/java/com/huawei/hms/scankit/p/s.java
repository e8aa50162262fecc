package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.ConfigProvider;
import com.huawei.hms.scankit.core.CryptoApi;

/**
 * The record cipher, through {@link ConfigProvider}.
 */
public final class s {
    private static final s INSTANCE = new s();

    private s() {
    }

    public static s a() {
        return INSTANCE;
    }

    public Cipher a(a type) {
        return new Cipher(ConfigProvider.getInstance().getCipher(ConfigProvider.CipherType.DEFAULT));
    }

    /** Cipher kinds. */
    public enum a {
        a
    }

    /**
     * A cipher under its short names: a = decrypt, b = encrypt.
     */
    public static final class Cipher {
        private final CryptoApi api;

        Cipher(CryptoApi api) {
            this.api = api;
        }

        public String a(String key, String data) {
            return api.decrypt(key, data);
        }

        public String b(String key, String text) {
            return api.encrypt(key, text);
        }
    }
}
