package com.huawei.hms.scankit.p;

/**
 * A PDF417 row-indicator column under its short name.
 */
final class Pb extends Ob {
    Pb(Jb box) {
        super(box);
    }

    /**
     * Gives each indicator codeword the row number its value encodes, dropping those outside the symbol.
     */
    void a(Hb metadata) {
        Kb[] codewords = b();
        for (int i = 0; i < codewords.length; i++) {
            Kb codeword = codewords[i];
            if (codeword != null) {
                int row = codeword.e() / 30 * 3 + codeword.a() / 3;
                codeword.b(row);
                if (!codeword.g() || row >= metadata.b()) {
                    codewords[i] = null;
                }
            }
        }
    }
}
