/*
 * Reads bit fields of 1 to 32 bits from a byte array in order, tracking a byte position and a bit
 * position within that byte.
 */
package com.huawei.hms.scankit.core;

/**
 * Reads bits from a byte array, most significant bit first.
 */
public final class BitSource {
    private final byte[] bytes;
    private int byteOffset;
    private int bitOffset;

    public BitSource(byte[] bytes) {
        this.bytes = bytes;
    }

    public int available() {
        // Counts the bits not yet read: 8 per remaining byte, minus those already taken from the
        // current byte.
        return 8 * (bytes.length - byteOffset) - bitOffset;
    }

    public int readBits(int numBits) {
        if (numBits < 1 || numBits > 32 || numBits > available()) {
            throw new IllegalArgumentException(String.valueOf(numBits));
        }
        int result = 0;
        while (numBits > 0) {
            int bitsLeft = 8 - bitOffset;
            int toRead = Math.min(numBits, bitsLeft);
            int bitsToNotRead = bitsLeft - toRead;
            // The mask selects the next toRead bits after those already consumed. For example,
            // with byte 0xB4 (10110100) at bitOffset 0, readBits(3) uses mask 0xE0; 0xB4 & 0xE0 is
            // 0xA0, and shifting right by 5 gives 5.
            int mask = (0xFF >> (8 - toRead)) << bitsToNotRead;
            result = (result << toRead) | ((bytes[byteOffset] & mask) >> bitsToNotRead);
            numBits -= toRead;
            bitOffset += toRead;
            if (bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
        }
        return result;
    }
}
