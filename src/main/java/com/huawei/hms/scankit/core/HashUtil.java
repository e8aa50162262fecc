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
        String tag = StringDecoder.decode("").intern();
        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("").intern());
            byte[] result = md.digest(input.getBytes(StringDecoder.decode("").intern()));
            return HexUtil.toHexString(result);
        } catch (UnsupportedEncodingException e) {
            Logger2.logError(tag, StringDecoder.decode("").intern());
        } catch (NoSuchAlgorithmException e) {
            Logger2.logError(tag, StringDecoder.decode("").intern());
        }
        return "";
    }

    public static String deriveKey(char[] password, byte[] salt) {
        String tag = StringDecoder.decode("").intern();
        PBEKeySpec keySpec = null;
        try {
            keySpec = new PBEKeySpec(password, salt, 10000 , 128);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(StringDecoder.decode("").intern());
            byte[] keyHex = keyFactory.generateSecret(keySpec).getEncoded();
            return HexUtil.toHexString(keyHex);
        } catch (InvalidKeySpecException e) {
            Logger2.logWarn(tag, StringDecoder.decode("").intern());
        } catch (NoSuchAlgorithmException e) {
            Logger2.logWarn(tag, StringDecoder.decode("").intern());
        }
        return null;
    }
}
