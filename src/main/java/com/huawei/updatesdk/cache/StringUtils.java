package com.huawei.updatesdk.cache;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * string tools
 */
public abstract class StringUtils {
    /**
     * encode URL
     *
     * @param url url
     * @return the encoded URL
     */
    public static String urlEncode(String url) {
        if (null == url) {
            return null;
        }
        try {
            url = URLEncoder.encode(url, StringDecoder.decodeString("").intern());
            url = url.replace(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            url = url.replace(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            url = url.replace(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } catch (UnsupportedEncodingException e) {
            Logger.logException(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
            return null;
        }
        return url;
    }

    /**
     * bytes digest to hex
     *
     * @param data byte array
     * @return the hex digest, or null on failure
     */
    public static String digestToHex(byte[] data) {
        String logTag = StringDecoder.decodeString("").intern();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
            messageDigest.update(data);
            StringBuilder sb = new StringBuilder(256);
            byte[] digestBytes = messageDigest.digest();
            for (byte b : digestBytes) {
                sb.append(String.format(Locale.ENGLISH, StringDecoder.decodeString("").intern(), b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.log(logTag, StringDecoder.decodeString("").intern());
        } catch (IllegalFormatException e) {
            Logger.log(logTag, StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            Logger.log(logTag, StringDecoder.decodeString("").intern());
        }

        return null;
    }

    public static String hashString(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] data = null;
        try {
            data = key.getBytes(StringDecoder.decodeString("").intern());
        } catch (UnsupportedEncodingException e) {
            Logger.log(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
            return null;
        }
        return digestToHex(data);
    }

    /**
     * hash string into lower case
     *
     * @param key string to hash
     * @return the lower case hash, or null on failure
     */
    public static String hashLowerCase(String key) {
        String hashedString = hashString(key);
        return null == hashedString ? null : hashedString.toLowerCase(Locale.getDefault());
    }

    /**
     * convert hex into byte
     *
     * @param hexString hex text
     * @return the decoded bytes
     */
    public static byte[] hexToBytes(String hexString) {
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[hexChars.length / 2];

        for (int i = 0; i < bytes.length; i++) {
            int j = i * 2;
            int k = Character.digit(hexChars[j], 0x10) << 4
                | Character.digit(hexChars[j + 1], 0x10);

            if (k > 127) {
                k = k - 256;
            }

            bytes[i] = Byte.valueOf(String.valueOf(k));
        }

        return bytes;
    }

    /**
     * check if the string is wrapped with brackets
     *
     * @param str string
     * @return true if the trimmed string starts and ends with the markers
     */
    public static boolean isWrapped(String str) {
        return str != null && str.trim().startsWith(StringDecoder.decodeString("").intern())
            && str.trim().endsWith(StringDecoder.decodeString("").intern());
    }
}
