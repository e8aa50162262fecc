package com.igexin.base.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/** The SDK's digests (hex MD5 of text, optionally salted) and its request-body codec (gzip). */
public final class Hashing {

    private Hashing() {
    }

    /** Hex MD5 of the UTF-8 text; null for null. */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        return toHex(md5(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Hex MD5 of the text followed by the salt. */
    public static String hash(String text, String salt) {
        if (text == null) {
            return null;
        }
        return hash(salt == null ? text : text + salt);
    }

    /** The body codec: the bytes as sent in a request body (gzip). */
    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(data);
            gz.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Two digests are the same when both are null or equal. */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A new random 32-digit hex id. */
    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }
}
