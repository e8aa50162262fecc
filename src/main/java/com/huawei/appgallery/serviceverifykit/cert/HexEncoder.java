package com.huawei.appgallery.serviceverifykit.cert;

/** Hex text of a byte array. */
public class HexEncoder {
    private static final char[] LOWER = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes, boolean upperCase) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(LOWER[(b >> 4) & 0xF]).append(LOWER[b & 0xF]);
        }
        String hex = builder.toString();
        return upperCase ? hex.toUpperCase(java.util.Locale.ROOT) : hex;
    }
}
