package com.huawei.hms.scankit.core;

import com.google.zxing.pdf417.PDF417Common;

/**
 * The PDF417 codeword patterns of the three clusters (ISO/IEC 15438 annex), as 17-bit module masks (1 = bar),
 * built from the symbol table that the zxing library publishes.
 */
final class Pdf417Codewords {
    static final int[][] PATTERNS = new int[3][929];

    static {
        for (int symbol : PDF417Common.SYMBOL_TABLE) {
            PATTERNS[clusterOf(symbol) / 3][PDF417Common.getCodeword(symbol)] = symbol;
        }
    }

    private Pdf417Codewords() {
    }

    /** The cluster number (0, 3 or 6) of a 17-module pattern: (b1 - b2 + b3 - b4 + 9) mod 9 of its bar widths. */
    static int clusterOf(int pattern) {
        int[] bars = new int[8];
        int element = 0;
        boolean last = true;
        for (int bit = 16; bit >= 0; bit--) {
            boolean black = (pattern & (1 << bit)) != 0;
            if (black != last) {
                element++;
                last = black;
            }
            bars[element]++;
        }
        return (bars[0] - bars[2] + bars[4] - bars[6] + 9) % 9;
    }

    /** The codeword of a pattern, or -1. */
    static int codewordOf(int pattern) {
        return PDF417Common.getCodeword(pattern);
    }
}
