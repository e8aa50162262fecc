/*
 * Encrypts and decrypts text with a symmetric block cipher and passes results around as hex text;
 * the cipher, key algorithm and charset names all come from decoded strings. Encryption draws an
 * IV for each call and returns the IV hex followed by the ciphertext hex. Decryption splits that
 * same layout apart, so both directions must agree on the 32-character IV prefix. Every failure
 * path logs and returns an empty string or empty array instead of throwing, so callers detect
 * failure by empty output.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper implements CryptoApi {

    /**
     * Shared charset used to turn decrypted bytes back into a String; encryptText encodes with its
     * own separately decoded charset name.
     */
    public static final Charset charset = Charset.forName(StringDecoder.decodeString("").intern());

    // The first 32 hex characters hold the IV, the rest the encrypted data.
    private Pair<byte[], byte[]> splitIvAndData(String ivAndCipherHex) {
        // Input shorter than 32 characters yields two empty arrays, which decryptAes then rejects.
        // Input of exactly 32 characters gives an empty data array and is rejected the same way.
        if (!TextUtils.isEmpty(ivAndCipherHex) && ivAndCipherHex.length() >= 32) {
            String ivHex = ivAndCipherHex.substring(0, 32);
            String dataHex = ivAndCipherHex.substring(32);
            return new Pair<>(HexUtil.hexToBytes(ivHex), HexUtil.hexToBytes(dataHex));
        }
        return new Pair<>(new byte[0], new byte[0]);
    }

    private String encryptWithKey(String key, byte[] iv, byte[] plainText) {
        if (plainText == null || key == null || iv == null || iv.length == 0) {
            return "";
        }

        // If encryption fails, encryptAes returns an empty array rather than throwing, and the IV
        // prefix is still added below.
        String encryptedHex = HexUtil.bytesToHex(encryptAes(key, iv, plainText));
        return prefixHex(iv, encryptedHex);
    }

    /**
     * A null body is treated as empty, and a null or empty prefix returns the body unchanged.
     */
    private String prefixHex(byte[] prefixBytes, String body) {
        if (prefixBytes == null || prefixBytes.length == 0) {
            return body;
        }

        return HexUtil.bytesToHex(prefixBytes).concat(body == null ? "" : body);
    }

    /**
     * Takes the key already converted to bytes, unlike encryptAes, which receives the key as hex
     * text.
     */
    private String decryptAes(byte[] keyBytes, byte[] iv, byte[] data) {
        String tag = StringDecoder.decodeString("").intern();
        if (keyBytes.length == 0 || iv.length == 0 || data.length == 0) {
            Logger2.error(tag, StringDecoder.decodeString("")
                .intern());
            return "";
        } else {
            try {
                Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, StringDecoder.decodeString("").intern()), new IvParameterSpec(iv));
                byte[] plainBytes = cipher.doFinal(data);
                // Decoded with the shared charset field, so round trips reproduce the input only
                // when encryption encoded with a matching charset.
                return new String(plainBytes, charset);
            } catch (NoSuchAlgorithmException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (InvalidKeyException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (InvalidAlgorithmParameterException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (NoSuchPaddingException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (BadPaddingException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (IllegalBlockSizeException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            }

            // Reached only after one of the caught exceptions has been logged.
            return "";
        }
    }

    private byte[] encryptAes(String key, byte[] iv, byte[] plainText) {
        String tag = StringDecoder.decodeString("").intern();
        // An empty key or a null or empty IV skips the cipher entirely and returns an empty array.
        if (!TextUtils.isEmpty(key) && iv != null && iv.length != 0) {
            try {
                Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
                // The key arrives as hex text and is converted to bytes here, just before building
                // the key spec.
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtil.hexToBytes(key), StringDecoder.decodeString("").intern()), new IvParameterSpec(iv));
                return cipher.doFinal(plainText);
            } catch (NoSuchAlgorithmException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (InvalidKeyException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (InvalidAlgorithmParameterException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (NoSuchPaddingException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (BadPaddingException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            } catch (IllegalBlockSizeException e) {
                Logger2.error(tag, StringDecoder.decodeString("")
                    .intern());
            }

            return new byte[0];
        } else {
            return new byte[0];
        }
    }

    @Override
    public String decrypt(String keyHex, String ivAndCipherHex) {
        if (!TextUtils.isEmpty(ivAndCipherHex) && !TextUtils.isEmpty(keyHex)) {
            // Both arguments must be non-empty. The key is hex text converted to raw bytes before
            // decryptAes sees it.
            byte[] keyBytes = HexUtil.hexToBytes(keyHex);
            final Pair<byte[], byte[]> ivAndData = splitIvAndData(ivAndCipherHex);
            return decryptAes(keyBytes, ivAndData.first, ivAndData.second);
        } else {
            Logger2.error(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("")
                .intern());
            return "";
        }
    }

    @Override
    public String encrypt(String key, byte[] plainText) {
        // Each call gets its own IV from HexUtil.generateIv, and that IV becomes the leading hex
        // of the result.
        return encryptWithKey(key, HexUtil.generateIv(), plainText);
    }

    @Override
    public String encryptText(String key, String plain) {
        String charsetName = StringDecoder.decodeString("").intern();
        try {
            // plain must not be null, since getBytes is called on it directly. An unsupported
            // charset name is logged as a warning and yields an empty string.
            return encrypt(key, plain.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {
            Logger2.warn(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("")
                .intern());
            return "";
        }
    }
}
