/*
 * Builds the 40 QR versions once in the static block. Each version works out, from its number
 * alone, its raw data module count, total codewords and alignment-pattern centres. The
 * error-correction tables are read by level ordinal and version number minus 1, and data codewords
 * are the total minus blocks × EC codewords per block.
 */
package com.huawei.hms.scankit.core;

/**
 * QR versions 1-40: size, codeword capacity, error-correction blocks (ISO/IEC 18004 table 9) and
 * alignment-pattern centres.
 */
public final class Version {
    /**
     * Rows are indexed by ErrorCorrectionLevel ordinal and columns by version − 1; NUM_EC_BLOCKS
     * uses the same layout.
     */
    private static final int[][] EC_CODEWORDS_PER_BLOCK = {
        {7, 10, 15, 20, 26, 18, 20, 24, 30, 18, 20, 24, 26, 30, 22, 24, 28, 30, 28, 28, 28, 28, 30, 30, 26, 28, 30, 30,
            30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
        {10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26, 26, 28, 28, 28, 28, 28, 28,
            28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28},
        {13, 22, 18, 26, 18, 24, 18, 22, 20, 24, 28, 26, 24, 20, 30, 24, 28, 28, 26, 30, 28, 30, 30, 30, 30, 28, 30,
            30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30},
        {17, 28, 22, 16, 22, 28, 26, 26, 24, 28, 24, 28, 22, 24, 24, 30, 28, 28, 26, 28, 30, 24, 30, 30, 30, 30, 30,
            30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30}
    };
    private static final int[][] NUM_EC_BLOCKS = {
        {1, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 4, 4, 4, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 12, 12, 12, 13, 14, 15, 16, 17, 18,
            19, 19, 20, 21, 22, 24, 25},
        {1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16, 17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31,
            33, 35, 37, 38, 40, 43, 45, 47, 49},
        {1, 1, 2, 2, 4, 4, 6, 6, 8, 8, 8, 10, 12, 16, 12, 17, 16, 18, 21, 20, 23, 23, 25, 27, 29, 34, 34, 35, 38, 40,
            43, 45, 48, 51, 53, 56, 59, 62, 65, 68},
        {1, 1, 2, 4, 4, 4, 5, 6, 8, 8, 11, 11, 16, 16, 18, 16, 19, 21, 25, 25, 25, 34, 30, 32, 35, 37, 40, 42, 45, 48,
            51, 54, 57, 60, 63, 66, 70, 74, 77, 81}
    };
    private static final Version[] VERSIONS = new Version[40];

    static {
        for (int i = 0; i < 40; i++) {
            VERSIONS[i] = new Version(i + 1);
        }
    }

    private final int versionNumber;
    private final int totalCodewords;
    private final int[] alignmentPatternCenters;

    private Version(int versionNumber) {
        this.versionNumber = versionNumber;
        int v = versionNumber;
        // Modules left for data after function patterns. Version 1 gives 208, or 26 codewords. For
        // version 2: 384 − 25 = 359, or 44 codewords. For version 7: 1744 − 140 − 36 = 1568, or
        // 196 codewords.
        int rawModules = (16 * v + 128) * v + 64;
        // Version 1 has no alignment positions, versions 2–6 have 2, version 7 has 3 and version
        // 40 has 7.
        int numAlign = v == 1 ? 0 : v / 7 + 2;
        if (v >= 2) {
            rawModules -= (25 * numAlign - 10) * numAlign - 55;
            if (v >= 7) {
                // From version 7 on, the two 18-module version-information blocks are also
                // removed.
                rawModules -= 36;
            }
        }
        this.totalCodewords = rawModules / 8;
        this.alignmentPatternCenters = new int[numAlign];
        if (numAlign > 0) {
            // Spacing between centres, rounded to an even value. For version 7: (28 + 6 + 1) / 4 ×
            // 2 = 16. Version 32 is given 26 directly.
            int step = v == 32 ? 26 : (v * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
            alignmentPatternCenters[0] = 6;
            // Centres are filled from the last one, at dimension − 7, going back by step; the
            // first stays at 6. For version 7 (dimension 45) this gives 6, 22 and 38.
            for (int i = numAlign - 1, pos = getDimensionForVersion() - 7; i >= 1; i--, pos -= step) {
                alignmentPatternCenters[i] = pos;
            }
        }
    }

    public static Version getVersionForNumber(int number) {
        // Only numbers 1 to 40 are accepted, and each call returns the shared prebuilt object.
        if (number < 1 || number > 40) {
            throw new IllegalArgumentException();
        }
        return VERSIONS[number - 1];
    }

    private static int levelIndex(ErrorCorrectionLevel level) {
        return level.ordinal();
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public int getTotalCodewords() {
        return totalCodewords;
    }

    public int getDimensionForVersion() {
        return 17 + 4 * versionNumber;
    }

    public int[] getAlignmentPatternCenters() {
        return alignmentPatternCenters;
    }

    public int getNumBlocks(ErrorCorrectionLevel level) {
        return NUM_EC_BLOCKS[levelIndex(level)][versionNumber - 1];
    }

    public int getECCodewordsPerBlock(ErrorCorrectionLevel level) {
        return EC_CODEWORDS_PER_BLOCK[levelIndex(level)][versionNumber - 1];
    }

    public int getDataCodewords(ErrorCorrectionLevel level) {
        // Version 1 at ordinal 0: 26 − 1 × 7 = 19 data codewords.
        return totalCodewords - getNumBlocks(level) * getECCodewordsPerBlock(level);
    }

    @Override
    public String toString() {
        return String.valueOf(versionNumber);
    }
}
