/*
 * Converts between text and UTF-8 bytes, passing null through as null.
 */
package com.xiaomi.push;

import java.nio.charset.StandardCharsets;

public final class ByteStringUtils {
    private ByteStringUtils() {
    }

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
