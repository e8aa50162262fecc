/*
 * Encrypts and decrypts byte arrays with one AES key, made on first use and stored Base64-encoded
 * in private shared preferences. encrypt puts a random 16-byte IV before the AES-CBC output, and
 * decrypt splits it off again. Both return null instead of throwing. The key is read through
 * GtcProvider.context, so that must be set before the first call.
 */
package com.getui.gtc.base.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.getui.gtc.base.GtcProvider;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Device-local encryption: an AES key made once and kept in the app's preferences; each result is IV + cipher text.
 */
public final class SecureCryptTools {
    private static final String PREFS = "gtc_secure";
    private static final String KEY = "key";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureCryptTools INSTANCE = new SecureCryptTools();

    private SecretKey key;

    private SecureCryptTools() {
    }

    public static SecureCryptTools getInstance() {
        return INSTANCE;
    }

    public byte[] encrypt(byte[] data) {
        try {
            // A fresh random IV on each call makes two encryptions of the same data differ; 16
            // bytes is the AES block size that CBC needs.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cipher = CryptTools.encrypt(TRANSFORMATION, key(), new IvParameterSpec(iv), data);
            byte[] out = new byte[16 + cipher.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(cipher, 0, out, 16, cipher.length);
            return out;
        } catch (Throwable e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] data) {
        // Input shorter than 16 bytes cannot hold the IV, so it is rejected before any copy;
        // exactly 16 bytes leaves no cipher text, decryption fails and the catch returns null.
        if (data == null || data.length < 16) {
            return null;
        }
        try {
            byte[] cipher = new byte[data.length - 16];
            System.arraycopy(data, 16, cipher, 0, cipher.length);
            return CryptTools.decrypt(TRANSFORMATION, key(), new IvParameterSpec(data, 0, 16), cipher);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * synchronized so that threads racing on first use do not each generate and store a different
     * key; after that the cached field is returned.
     */
    private synchronized SecretKey key() throws Exception {
        if (key == null) {
            SharedPreferences prefs = GtcProvider.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY, null);
            if (stored == null) {
                key = CryptTools.generateKey(ALGORITHM, 128);
                prefs.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            } else {
                key = CryptTools.wrapperKey(ALGORITHM, Base64.decode(stored, Base64.NO_WRAP));
            }
        }
        return key;
    }
}
