/*
 * Two helpers for text sent to logs and reports. a(String) encodes the text with a fixed charset,
 * digests the bytes with a MessageDigest of a fixed algorithm and renders the result as lowercase
 * hex, returning null if the charset or the algorithm is unavailable. b(String) walks the text one
 * character at a time and masks every second character that matches pattern b.
 */
package com.huawei.hms.framework.network.grs.d;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hex digests of text, and text with every second matching character masked (for reports). */
public class AnonymizeUtils {
    private final static String a = "";
    /**
     * Compiled once and matched against single-character strings, so it has to describe one
     * character.
     */
    private static final Pattern b = Pattern.compile(StringDecoder.decodeString("").intern());

    /**
     * Return the hex digest of '@param content'.
     */
    public static String a(String content) {
        return a(content, StringDecoder.decodeString("").intern());
    }

    private static String a(String content, String algorithm) {
        byte[] digest;
        try {
            // A null content throws NullPointerException here rather than returning null.
            digest = content.getBytes(StringDecoder.decodeString("").intern());
        } catch (UnsupportedEncodingException e) {
            Logger.w(a, StringDecoder.decodeString("").intern());
            return null;

        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] mdbytes = messageDigest.digest(digest);
            return a(mdbytes);
        } catch (NoSuchAlgorithmException e) {
            Logger.w(a, StringDecoder.decodeString("").intern());
            return null;
        }
    }

    private static String a(byte[] bdata) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bdata.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255: byte -1 gives 255, rendered "ff",
            // where toHexString(-1) would give "ffffffff".
            String s = Integer.toHexString(bdata[i] & 0xFF);
            if (s.length() == 1) {
                // Single-digit values, such as 10 rendered "a", get a prefix so each byte takes
                // the same width.
                sb.append(StringDecoder.decodeString("").intern());
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Masks every second character that matches the pattern.
     *
     * @param input Incoming string
     * @return the masked string
     */
    public static String b(String input) {
        // Null or empty input comes back as given.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        String mask = StringDecoder.decodeString("").intern();
        if (input.length() == 1) {
            // A one-character input is replaced by the mask whether or not it matches the pattern.
            return mask;
        }
        int maskCount = 1; // counts matching characters; every second one is masked
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            String val = input.charAt(i) + "";
            Matcher matcher = b.matcher(val);
            if (matcher.matches()) {
                // Only matching characters advance the counter: with four matches the counts are
                // 1, 2, 3 and 4, so the second and fourth are masked; characters that do not match
                // are kept and not counted.
                val = maskCount % 2 == 0 ? mask : val;
                maskCount++;
            }
            sb.append(val);
        }
        return sb.toString();
    }
}
