/*
 * Turns strings and passwords into hex strings using JCA: hashString digests the input bytes with
 * a MessageDigest, and deriveKey runs a SecretKeyFactory over a PBEKeySpec. Both log caught
 * failures under a shared tag and return a fallback instead of throwing: hashString returns an
 * empty string, deriveKey returns null.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashUtil {
    public static String hashString(String input) {
        String tag = StringDecoder.decodeString("").intern();
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
            // A null input throws NullPointerException here, which neither catch block handles.
            byte[] result = md.digest(input.getBytes(StringDecoder.decodeString("").intern()));
            return HexUtil.toHexString(result);
        } catch (UnsupportedEncodingException e) {
            Logger2.logError(tag, StringDecoder.decodeString("").intern());
        } catch (NoSuchAlgorithmException e) {
            Logger2.logError(tag, StringDecoder.decodeString("").intern());
        }
        return "";
    }

    public static String deriveKey(char[] password, byte[] salt) {
        String tag = StringDecoder.decodeString("").intern();
        PBEKeySpec keySpec = null;
        try {
            // The spec uses 10000 iterations and a 128-bit (16-byte) key length, with the password
            // and salt taken directly from the caller.
            keySpec = new PBEKeySpec(password, salt, 10000 , 128);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(StringDecoder.decodeString("").intern());
            byte[] keyHex = keyFactory.generateSecret(keySpec).getEncoded();
            return HexUtil.toHexString(keyHex);
        } catch (InvalidKeySpecException e) {
            Logger2.logWarn(tag, StringDecoder.decodeString("").intern());
        } catch (NoSuchAlgorithmException e) {
            Logger2.logWarn(tag, StringDecoder.decodeString("").intern());
        }
        return null;
    }
}
