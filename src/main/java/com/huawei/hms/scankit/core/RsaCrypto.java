/*
 * Encrypts data with a public key given as a hex string and returns the ciphertext as hex. The
 * public encrypt hex-decodes appid and builds a public key from it through KeyFactory as an X.509
 * SubjectPublicKeyInfo encoding. It then passes the key to the private encrypt, which runs a
 * Cipher in encrypt mode. encryptString first converts text to bytes with a named charset.
 * Failures are logged and reported as an empty string or byte array instead of being thrown, and
 * decrypt only logs a warning and returns an empty string.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCrypto implements CryptoApi {
    @Override
    public String encrypt(String appid, byte[] data) {
        String tag = StringDecoder.decodeString("").intern();
        // A null or empty payload returns "" before any key parsing.
        if (data == null || data.length == 0) {
            Logger2.error(tag, StringDecoder.decodeString("").intern());
            return "";
        }
        try {
            // Only the two key-parsing exceptions are caught here. Cipher failures are handled in
            // the private encrypt, which returns an empty array that is then hex-encoded.
            return HexUtil.encode(encrypt(data, parsePublicKey(HexUtil.decode(appid))));
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(tag, StringDecoder.decodeString("").intern());
            return "";
        } catch (InvalidKeySpecException e) {
            Logger2.error(tag, StringDecoder.decodeString("").intern());
            return "";
        }
    }

    @Override
    public String decrypt(String appid, String data) {
        Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        return "";
    }

    @Override
    public String encryptString(String appid, String text) {
        try {
            // A charset name the platform does not support ends in UnsupportedEncodingException,
            // which is reported as "".
            return encrypt(appid, text.getBytes(StringDecoder.decodeString("").intern()));
        } catch (UnsupportedEncodingException e) {
            Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return "";
        }
    }

    private PublicKey parsePublicKey(byte[] keyData) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // generatePublic throws InvalidKeySpecException when the bytes are not a valid key
        // encoding for the named algorithm.
        return KeyFactory.getInstance(StringDecoder.decodeString("").intern()).generatePublic(new X509EncodedKeySpec(keyData));
    }

    private byte[] encrypt(byte[] data, PublicKey publickey) {
        String tag = StringDecoder.decodeString("").intern();
        String message;
        try {
            if (publickey != null) {
                Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
                // The value 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, publickey);
                return cipher.doFinal(data);
            }
            // A null key is thrown as UnsupportedEncodingException so that it takes the same
            // logging and empty-result path as the catch blocks below.
            throw new UnsupportedEncodingException(StringDecoder.decodeString("").intern());
        } catch (UnsupportedEncodingException e) {
            message = StringDecoder.decodeString("").intern();
        } catch (NoSuchAlgorithmException e) {
            message = StringDecoder.decodeString("").intern();
        } catch (InvalidKeyException e) {
            message = StringDecoder.decodeString("").intern();
        } catch (NoSuchPaddingException e) {
            message = StringDecoder.decodeString("").intern();
        } catch (BadPaddingException e) {
            message = StringDecoder.decodeString("").intern();
        } catch (IllegalBlockSizeException e) {
            message = StringDecoder.decodeString("").intern();
        }
        // Every caught failure ends here, with message set by its catch block.
        Logger2.error(tag, message);
        return new byte[0];
    }
}
