/*
 * Maps ECI designator numbers to charset constants. Some constants own more than one number, and
 * getByValue finds a constant by any of its numbers.
 */
package com.huawei.hms.scankit.aiscan.common;

/**
 * ECI designators (ISO/IEC 18004, AIM ECI) and the Java charset each one names.
 */
public enum CharacterSetEci {
    Cp437(new int[] {0, 2}),
    ISO8859_1(new int[] {1, 3}),
    ISO8859_2(4), ISO8859_3(5), ISO8859_4(6), ISO8859_5(7), ISO8859_6(8), ISO8859_7(9), ISO8859_8(10),
    ISO8859_9(11), ISO8859_11(13), ISO8859_13(15), ISO8859_15(17), ISO8859_16(18),
    SJIS(20), Cp1250(21), Cp1251(22), Cp1252(23), Cp1256(24), UnicodeBigUnmarked(25), UTF8(26),
    ASCII(new int[] {27, 170}), Big5(28), GB18030(29), EUC_KR(30);

    /**
     * The first number is the primary one, which getValue returns. For example, Cp437 returns 0,
     * although 2 also maps to Cp437.
     */
    private final int[] values;

    CharacterSetEci(int value) {
        this(new int[] {value});
    }

    CharacterSetEci(int[] values) {
        this.values = values;
    }

    public int getValue() {
        return values[0];
    }

    /**
     * Scans every constant in declaration order and returns null for a number that no constant
     * lists, such as 12 or 14.
     */
    public static CharacterSetEci getByValue(int value) {
        for (CharacterSetEci eci : values()) {
            for (int v : eci.values) {
                if (v == value) {
                    return eci;
                }
            }
        }
        return null;
    }
}
