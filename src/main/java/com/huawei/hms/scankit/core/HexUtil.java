/*
 * Converts between byte arrays and lowercase hex text, and makes 16-byte random values with
 * SecureRandom. decode, encode and toHexString only delegate to the two converters.
 */
package com.huawei.hms.scankit.core;

import java.security.SecureRandom;

/**
 * Hex codec and random IVs.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    public static byte[] hexToBytes(String hex) {
        // Null input, odd length or any non-hex character gives an empty array, not an exception;
        // both letter cases parse, e.g. "0aFF" gives {0x0A, (byte) 0xFF}.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return new byte[0];
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] decode(String hex) {
        return hexToBytes(hex);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the signed shift handles negative bytes: (byte) 0xAB >> 4 is -6, and
            // -6 & 0xF is 10, giving 'a'.
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String encode(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] generateIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }
}
