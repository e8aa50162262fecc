/*
 * Each constant pairs a mode indicator with three character-count widths; forBits maps a decoded
 * indicator back to its constant, and getCharacterCountBits picks the width for a symbol version.
 */
package com.huawei.hms.scankit.core;

/**
 * QR data modes: the 4-bit indicator and the character-count bits per version range (1-9, 10-26, 27-40).
 */
public enum Mode {
    TERMINATOR(new int[] {0, 0, 0}, 0x00),
    NUMERIC(new int[] {10, 12, 14}, 0x01),
    ALPHANUMERIC(new int[] {9, 11, 13}, 0x02),
    STRUCTURED_APPEND(new int[] {0, 0, 0}, 0x03),
    BYTE(new int[] {8, 16, 16}, 0x04),
    ECI(new int[] {0, 0, 0}, 0x07),
    KANJI(new int[] {8, 10, 12}, 0x08),
    FNC1_FIRST_POSITION(new int[] {0, 0, 0}, 0x05),
    FNC1_SECOND_POSITION(new int[] {0, 0, 0}, 0x09),
    HANZI(new int[] {8, 10, 12}, 0x0D);

    private final int[] characterCountBitsForVersions;
    private final int bits;

    Mode(int[] characterCountBitsForVersions, int bits) {
        this.characterCountBitsForVersions = characterCountBitsForVersions;
        this.bits = bits;
    }

    /**
     * Linear search over values(); an indicator that matches no constant throws
     * IllegalArgumentException.
     */
    public static Mode forBits(int bits) {
        for (Mode mode : values()) {
            if (mode.bits == bits) {
                return mode;
            }
        }
        throw new IllegalArgumentException();
    }

    public int getCharacterCountBits(Version version) {
        int number = version.getVersionNumber();
        // Versions 1-9 use index 0, 10-26 index 1, and 27 and above index 2; e.g. NUMERIC at
        // version 12 gives 12 bits.
        int offset = number <= 9 ? 0 : number <= 26 ? 1 : 2;
        return characterCountBitsForVersions[offset];
    }

    public int getBits() {
        return bits;
    }
}
