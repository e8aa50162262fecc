/*
 * Wraps ResourceConfigSource so that values stored as hex-encoded ciphertext come back decrypted.
 * The constructor derives a SecretKey through KeyDerivation from four hex resources. getValue then
 * hex-decodes each requested value, decrypts it and caches the plaintext under a lock. If any key
 * resource is missing, values are returned as stored, and if key derivation fails, defaults are
 * returned instead.
 */
package com.huawei.agconnect.config.secure;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

class EncryptedConfig extends ResourceConfigSource {

    private final Map<String, String> cache = new HashMap<>();
    private final Object lock = new Object();
    /**
     * False when a key resource is missing; getValue then returns raw values without decrypting
     * them.
     */
    private boolean usable = true;
    private SecretKey key;

    EncryptedConfig(Context context, String suffix) {
        super(context, suffix);
        try {
            String salt = resourceName(StringDecoder.decodeString("").intern());
            String p1 = resourceName(StringDecoder.decodeString("").intern());
            String p2 = resourceName(StringDecoder.decodeString("").intern());
            String p3 = resourceName(StringDecoder.decodeString("").intern());
            // All four parts must exist, otherwise the source is treated as unencrypted rather
            // than failing.
            if (salt != null && p1 != null && p2 != null && p3 != null) {
                key = KeyDerivation.deriveKey(HexUtils.fromHex(salt),
                        HexUtils.fromHex(p1), HexUtils.fromHex(p2), HexUtils.fromHex(p3));
            } else {
                usable = false;
            }
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ignored) {
            // A derivation failure leaves usable true but key null, so every getValue call returns
            // its default.
            Log.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            key = null;
        }
    }

    private String resourceName(final String name) {
        return super.getValue(name, null);
    }

    /**
     * Byte 0 is skipped: for a 49-byte value the IV is bytes 1..16 and doFinal decrypts 32 bytes
     * starting at offset 17.
     */
    private static byte[] decrypt(SecretKey key, byte[] value) throws GeneralSecurityException {
        if (key == null || value == null) {
            throw new NullPointerException(StringDecoder.decodeString("").intern());
        }
        // bytes 1..16 hold the IV, the ciphertext follows them
        byte[] iv = Arrays.copyOfRange(value, 1, 17);
        Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(value, iv.length + 1, value.length - iv.length - 1);
    }

    @Override
    public String getValue(String name, String defaultValue) {
        if (!usable) {
            String temp = resourceName(name);
            return temp != null ? temp : defaultValue;
        }
        if (key == null) {
            Log.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return defaultValue;
        }
        // The lock guards the HashMap cache, which is not thread-safe on its own.
        synchronized (lock) {
            String result = cache.get(name);
            if (result != null) {
                return result;
            }

            // Only successful decryptions are cached, so missing values and failed decryptions are
            // retried on every call.
            String value = resourceName(name);
            if (value == null) {
                return defaultValue;
            }

            try {
                result = new String(decrypt(key, HexUtils.fromHex(value)), StringDecoder.decodeString("").intern());
                cache.put(name, result);
                return result;
            } catch (GeneralSecurityException | UnsupportedEncodingException ignored) {
                Log.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
            // A value that fails to decrypt yields the default, not the stored ciphertext.
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return StringDecoder.decodeString("").intern() + key.hashCode()
            + StringDecoder.decodeString("").intern() + usable + "";
    }
}
