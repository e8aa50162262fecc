/*
 * Keeps one process-wide instance that hands out random hex strings, picks a CryptoApi
 * implementation for a given algorithm, and passes key derivation, hex decoding and hashing on to
 * HexUtil and HashUtil. All random strings come from the single SecureRandom field. Each cipher
 * getter returns a new object, so callers never share cipher state. The nested GcmCipher writes
 * the IV as hex in front of the ciphertext, so decrypt can split it back off without any other
 * input.
 */
package com.huawei.hms.scankit.core;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reporter's crypto hub: random keys and tokens, the ciphers, key derivation and digests.
 */
public final class ConfigProvider {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * source, and it always returns this same object.
     */
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    private final SecureRandom random = new SecureRandom();

    private ConfigProvider() {
    }

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    /** What a key, token or cipher is for. */
    public enum CryptoAlgorithm {
        TOKEN, SIGNATURE, KEY_SIZE, AES_GCM, DEFAULT
    }

    /** The cipher of stored records. */
    public enum CipherType {
        DEFAULT
    }

    /**
     * Output has two hex characters per byte, so the 16 bytes that the public generators ask for
     * give a 32-character string (128 bits).
     */
    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexUtil.bytesToHex(value);
    }

    /**
     * The algorithm argument is not read; the result is the same shape as from generateKey and
     * generateRandomKey.
     */
    public String generateToken(CryptoAlgorithm algorithm) {
        return randomHex(16);
    }

    public String generateKey(CryptoAlgorithm algorithm) {
        return randomHex(16);
    }

    /** A random 128-bit key as hex. */
    public String generateRandomKey(CryptoAlgorithm algorithm) {
        return randomHex(16);
    }

    public CryptoApi withAlgorithm(CryptoAlgorithm algorithm) {
        // Only SIGNATURE gives RsaCrypto; every other value, AES_GCM included, gives CipherHelper.
        return algorithm == CryptoAlgorithm.SIGNATURE ? new RsaCrypto() : new CipherHelper();
    }

    public CryptoApi forAlgorithm(CryptoAlgorithm algorithm) {
        // Only AES_GCM gives GcmCipher; every other value gives CipherHelper.
        return algorithm == CryptoAlgorithm.AES_GCM ? new GcmCipher() : new CipherHelper();
    }

    public CryptoApi getCipher(CryptoAlgorithm algorithm) {
        return new CipherHelper();
    }

    public CryptoApi getCipher(CipherType type) {
        return new CipherHelper();
    }

    public String deriveKey(char[] password, byte[] salt) {
        return HashUtil.deriveKey(password, salt);
    }

    public byte[] decodeBytes(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    /** Decrypts a stored value with the key of {@link FileKeyStore}. */
    public String decrypt(String data) {
        // Builds a new FileKeyStore and CipherHelper on every call, so no key is held in this
        // object between calls.
        return new CipherHelper().decrypt(new FileKeyStore().getKey(), data);
    }

    /** The digest a trusted-domain list holds for a host. */
    public String resolve(String host) {
        return HashUtil.hashString(host);
    }

    public String sign(String data) {
        return HashUtil.hashString(data);
    }

    /**
     * AES-GCM with a random 12-byte IV; output hex(iv) + hex(ciphertext).
     */
    static final class GcmCipher implements CryptoApi {
        @Override
        public String encrypt(String key, byte[] data) {
            try {
                // A 12-byte IV becomes 24 hex characters, which is why decrypt takes the first 24
                // characters as the IV.
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtil.hexToBytes(key), "AES"),
                    new GCMParameterSpec(128, iv));
                return HexUtil.bytesToHex(iv) + HexUtil.bytesToHex(cipher.doFinal(data));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // Bad key hex, a key length AES does not accept, or any cipher failure gives an
                // empty string instead of an exception.
                return "";
            }
        }

        @Override
        public String decrypt(String key, String data) {
            try {
                // Anything shorter than the 24-character IV prefix cannot be split, so it returns
                // empty before any cipher is built.
                if (data == null || data.length() < 24) {
                    return "";
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexUtil.hexToBytes(key), "AES"),
                    new GCMParameterSpec(128, HexUtil.hexToBytes(data.substring(0, 24))));
                // doFinal checks the 128-bit GCM tag. A wrong key or changed text throws
                // AEADBadTagException, a GeneralSecurityException, which the catch turns into an
                // empty string.
                return new String(cipher.doFinal(HexUtil.hexToBytes(data.substring(24))),
                    java.nio.charset.StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return "";
            }
        }
    }
}
