/*
 * Converts between byte arrays and text with two characters per byte: toHex looks each 4-bit half
 * up in a 16-entry character table built once when the class loads, and fromHex parses character
 * pairs with Character.digit in radix 16, packing each pair into one byte.
 */
package com.huawei.agconnect.config.secure;

import apkmanager.stringen.v1.StringDecoder;

public class HexUtils {
    /**
     * Filled once in the static block; toHex indexes it with values 0 to 15, so it must hold at
     * least 16 characters.
     */
    private static final char[] hexDigits;

    static {
        String baseStr = StringDecoder.decodeString("");
        hexDigits =  baseStr.intern().toCharArray();
    }

    public static String toHex(byte[] original) {
        StringBuilder hex = new StringBuilder(original.length * 2);

        for (byte b : original) {
            // The mask after the shift strips sign extension: byte 0xFF is -1, -1 >> 4 is still
            // -1, and & 15 gives 15.
            char high = hexDigits[(b >> 4 & 15)];
            hex.append(high);
            char low = hexDigits[(b & 15)];
            hex.append(low);
        }

        return hex.toString();
    }

    public static byte[] fromHex(String hex) {
        return decodeHex(hex.toCharArray());
    }

    private static byte[] decodeHex(char[] hexData) {
        if ((hexData.length & 1) != 0) {
            String message = StringDecoder.decodeString("");
            throw new IllegalArgumentException(message.intern());
        } else {
            // Odd lengths were rejected above, so each output byte takes exactly two characters;
            // "1f" gives 1 << 4 | 15 = 31.
            byte[] result = new byte[hexData.length >> 1];
            int i = 0;

            for (int j = 0; i < hexData.length; ++j) {
                // Character.digit returns -1 for a character that is not a radix-16 digit; the
                // exception message ends with that character's index.
                int wrongIndexZone = Character.digit(hexData[i], 16);
                String errorPrefix = StringDecoder.decodeString("");
                if (wrongIndexZone == -1) {
                    throw new IllegalArgumentException(errorPrefix.intern() + i);
                }

                ++i;
                int wrongIndexZone2 = Character.digit(hexData[i], 16);
                if (wrongIndexZone2 == -1) {
                    throw new IllegalArgumentException(errorPrefix.intern() + i);
                }

                ++i;
                int calculateNumber = (wrongIndexZone << 4 | wrongIndexZone2) & 255;
                result[j] = (byte)calculateNumber;
            }

            return result;
        }
    }
}
