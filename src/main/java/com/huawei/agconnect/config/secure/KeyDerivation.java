/*
 * Derives a secret key from three 16-byte inputs and a salt: the inputs are scrambled together by
 * bit shifts and XOR, the 16-byte result is written as 32 characters of text, and that text is the
 * password for a password-based key factory running 5000 iterations for a 128-bit key, whose raw
 * bytes are then rewrapped under a second algorithm name.
 */
package com.huawei.agconnect.config.secure;

import apkmanager.stringen.v1.StringDecoder;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Objects;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyDerivation {
    public static SecretKey deriveKey(byte[] packageName, byte[] encryptedRawKeyPart,
                                      byte[] encryptedIv, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Because of the in-place shift during mixing, the caller's packageName array holds
        // different bytes after this call.
        if (packageName.length != 16 || encryptedRawKeyPart.length != 16 || encryptedIv.length != 16) {
            String message = StringDecoder.decodeString("");
            throw new IllegalArgumentException(message.intern());
        }
        byte[] mixedKey = mixKeyParts(packageName, encryptedRawKeyPart, encryptedIv);
        String mixedKeyHex = HexUtils.toHex(mixedKey);
        String instance = StringDecoder.decodeString("");
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(instance.intern());
        KeySpec pbeKeySpec = new PBEKeySpec(mixedKeyHex.toCharArray(), salt, 5000, 128);
        SecretKey preSecretKey = keyFactory.generateSecret(pbeKeySpec);
        String algorithm = StringDecoder.decodeString("");
        SecretKeySpec secretKeySpec = new SecretKeySpec(preSecretKey.getEncoded(),algorithm.intern());
        return secretKeySpec;
    }

    private static byte[] shiftBytes(byte[] bytes, int i) {
        Objects.requireNonNull(bytes, StringDecoder.decodeString("").intern());

        for(int j = 0; j < bytes.length; ++j) {
            if (i < 0) {
                // Negative i shifts left and the cast keeps the low 8 bits: 0x3C << 4 is 0x3C0,
                // stored as 0xC0.
                bytes[j] = (byte)(bytes[j] << -i);
            } else {
                // Right shift is arithmetic on the sign-extended byte: 0x80 (-128) >> 6 gives
                // 0xFE, while 0x7F >> 6 gives 0x01.
                bytes[j] = (byte)(bytes[j] >> i);
            }
        }

        return bytes;
    }

    private static byte[] xorBytes(byte[] x, byte[] y) {
        if (x != null && y != null) {
            if (x.length != y.length) {
                String message = StringDecoder.decodeString("");
                throw new IllegalArgumentException(message.intern());
            } else {
                byte[] ret = new byte[x.length];

                for(int i = 0; i < x.length; ++i) {
                    // Builds a new array, leaving both inputs unchanged; for example 0x0F ^ 0xF0 =
                    // 0xFF.
                    ret[i] = (byte)(x[i] ^ y[i]);
                }

                return ret;
            }
        } else {
            String message = StringDecoder.decodeString("");
            throw new NullPointerException(message.intern());
        }
    }

    // shifts the first part in place, then combines it with the other two by XOR
    public static byte[] mixKeyParts(byte[] monkey, byte[] shit, byte[] fuck) {
        byte[] bytes = shiftBytes(monkey, -4);
        bytes = xorBytes(bytes, shit);
        bytes = shiftBytes(bytes, 6);
        return xorBytes(bytes, fuck);
    }
}
