/*
 * Encrypts text with a symmetric key from the key store provider and returns the result as Base64.
 * It returns null when the key or the text is missing, or when the cipher step fails. One instance
 * is kept for the whole process.
 */
package com.vivo.push.util;

import android.content.Context;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.crypto.KeyProvider;
import com.vivo.push.crypto.KeyStoreAesProvider;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/** Encrypts text with the device's AndroidKeyStore AES key; null when the key or cipher is not there. */
public final class CipherUtil {
    private static CipherUtil instance;
    private final KeyProvider keyProvider;

    private CipherUtil() {
        keyProvider = new KeyStoreAesProvider();
    }

    public static synchronized CipherUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CipherUtil();
        }
        return instance;
    }

    public String encrypt(String text) {
        try {
            SecretKey key = keyProvider.getSecretKey();
            // A null key or null text gives null without touching the cipher.
            if (key == null || text == null) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The cipher makes its own IV on init, so the IV is stored with the output where
            // decryption can read it.
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the ciphertext; for example, a 12-byte IV and 20
            // bytes of ciphertext give 32 bytes, with the ciphertext starting at offset 12. With
            // no IV, the output is the ciphertext alone.
            byte[] out = new byte[(iv == null ? 0 : iv.length) + sealed.length];
            if (iv != null) {
                System.arraycopy(iv, 0, out, 0, iv.length);
            }
            System.arraycopy(sealed, 0, out, out.length - sealed.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is logged and returned as null instead of being thrown.
            PushLogger.error(PushLogger.TAG, String.valueOf(e.getMessage()), e);
            return null;
        }
    }
}
