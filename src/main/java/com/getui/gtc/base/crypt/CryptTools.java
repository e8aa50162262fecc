/*
 * Wraps the standard JCA classes for one-shot work: building keys from raw bytes or Base64 X.509
 * text, generating a secret key, running a whole buffer through a Cipher, and hashing. digest and
 * parsePublicKey return null on any failure, and wrapperKey returns null on
 * IllegalArgumentException. The cipher and key-generation helpers let their exceptions reach the
 * caller.
 */
package com.getui.gtc.base.crypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * JCA helpers: key wrapping, symmetric and public-key encryption, digests.
 */
public final class CryptTools {

    private CryptTools() {
    }

    /**
     * @return the key, null when the algorithm or key is empty
     */
    public static SecretKey wrapperKey(String algorithm, byte[] key) {
        try {
            // SecretKeySpec throws IllegalArgumentException for a null or empty key or a null
            // algorithm, and the catch turns that into null.
            return new SecretKeySpec(key, algorithm);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] encrypt(String transformation, SecretKey key, IvParameterSpec iv, byte[] data) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, transformation, key, iv, data);
    }

    public static byte[] decrypt(String transformation, SecretKey key, IvParameterSpec iv, byte[] data) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, transformation, key, iv, data);
    }

    public static byte[] encrypt(String transformation, PublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    private static byte[] crypt(int mode, String transformation, SecretKey key, IvParameterSpec iv, byte[] data)
            throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // A null iv selects the two-argument init, as for transformations that take no IV; a
        // non-null one goes to the three-argument init.
        if (iv == null) {
            cipher.init(mode, key);
        } else {
            cipher.init(mode, key, iv);
        }
        // doFinal handles the whole buffer in one step, padding included, so the complete input
        // and output are held in memory.
        return cipher.doFinal(data);
    }

    /**
     * @return the digest, null when the algorithm is unknown
     */
    public static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @return the digest as lower-case hex, null when the algorithm is unknown
     */
    public static String digestToHexString(String algorithm, byte[] data) {
        byte[] digest = digest(algorithm, data);
        if (digest == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first; masking with 0xf after the shift
            // drops the sign extension. For example, byte -1 (0xff) gives "ff" and 0x0a gives
            // "0a", so the text is twice the digest length.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * @return the public key of the Base64 X.509 text, null when it cannot be read
     */
    public static PublicKey parsePublicKey(String algorithm, String base64Key) {
        try {
            // Base64.DEFAULT decoding accepts line breaks in the key text. Bad Base64, an unknown
            // algorithm or a malformed key all land in the catch and give null.
            return KeyFactory.getInstance(algorithm)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
        } catch (Throwable e) {
            return null;
        }
    }

    public static SecretKey generateKey(String algorithm, int bits) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(algorithm);
        // The size must be one the algorithm accepts, for example 128 for AES, or init throws.
        generator.init(bits);
        return generator.generateKey();
    }
}
