/*
 * Implements the RC4 stream cipher: a 256-entry state is permuted by the key, then each data byte
 * is XORed with the next keystream byte. Because XOR is its own inverse, the same crypt call with
 * the same key both encrypts and decrypts. Every call rebuilds the state, so no keystream position
 * carries over between calls.
 */
package com.igexin.base.util.crypto;

import apkmanager.stringen.v1.StringDecoder;

public final class Rc4 {
    private static void swap(int[] state, int i, int j) {
        int temp = state[i];
        state[i] = state[j];
        state[j] = temp;
    }

    /**
     * Accepts keys of 1 to 256 bytes that hold at most three bytes equal to 14. A null key throws
     * NullPointerException at the length read.
     */
    public static boolean isValidKey(byte[] key) {
        int length = key.length;
        if (length <= 0 || length > 256) {
            return false;
        }
        int i = 0;
        for (byte b : key) {
            if ((b & 255) == 14) {
                i++;
                if (i > 3) {
                    return false;
                }
            }
        }
        return true;
    }

    public static byte[] crypt(byte[] data, byte[] key) {
        // Invalid keys and empty data are rejected with IllegalArgumentException instead of
        // returning an empty array.
        if (!isValidKey(key)) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        } else if (data.length <= 0) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        } else {
            int[] state = new int[256];
            for (int i = 0; i < 256; i++) {
                state[i] = i;
            }
            int j = 0;
            for (int i = 0; i < 256; i++) {
                // Key scheduling repeats the key cyclically; for example, a 5-byte key feeds
                // key[0..4], key[0..4] and so on across the 256 steps.
                j = ((state[i] + j) + (key[i % key.length] & 255)) % 256;
                swap(state, i, j);
            }
            int length = data.length;
            byte[] output = new byte[length];
            int y = 0;
            int index = 0;
            int x = 0;
            while (index < length) {
                x = (x + 1) % 256;
                y = (state[x] + y) % 256;
                swap(state, x, y);
                // The keystream byte is state[(state[x] + state[y]) mod 256], and the output has
                // exactly the length of data.
                output[index] = (byte) (state[(state[x] + state[y]) % 256] ^ data[index]);
                index++;
            }
            return output;
        }
    }
}
