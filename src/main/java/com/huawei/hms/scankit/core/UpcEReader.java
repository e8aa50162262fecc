/*
 * Decodes UPC-E barcodes from one scanned row. It extends an EAN-8 reader that supplies the
 * surrounding flow. decodeRow reads six digits after the start guard and notes which of two
 * pattern sets each digit matched; that parity pattern fixes the number-system digit put in front
 * and the check digit added at the end. expandUpcE rewrites the result into the longer form that
 * checkChecksum checks, while decodeEnd and isValidPattern check the end guard and the overall
 * proportions.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.DecodeException;

public final class UpcEReader extends Ean8Utils {
    /**
     * The end guard is six elements, each one module wide.
     */
    private static final int[] guardPattern = new int[]{1, 1, 1, 1, 1, 1};
    // UPC-E parity of the six digits (bit set = even/G) by number system (row) and check digit (column)
    public static final int[][] expansionTable = new int[][]{{0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25}, {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}};

    /**
     * Holds the widths of the four elements of one digit; it is reused for each digit and cleared
     * at the start of each row.
     */
    private final int[] decodeCounters = new int[4];

    // The parity pattern selects the digit inserted at the front (row) and the digit appended at the end (column)
    private static void appendExpandedDigits(StringBuilder stringBuilder, int pattern) throws DecodeException {
        // For example pattern 0x38 is row 0, column 0, giving '0' in front and '0' at the end,
        // while 0x07 is row 1, column 0. Adding 48 turns an index into its digit char, and a
        // pattern in neither row throws.
        int row = 0;
        while (row <= 1) {
            for (int column = 0; column < 10; column++) {
                if (pattern == expansionTable[row][column]) {
                    stringBuilder.insert(0, (char) (row + 48));
                    stringBuilder.append((char) (column + 48));
                    return;
                }
            }
            row++;
        }
        throw DecodeException.getInstance();
    }

    /**
     * Records four element widths starting at offset and picks the pattern with the lowest
     * variance below 0.45, allowing 0.7 for each element. The returned index can be 10 or more for
     * the second pattern set, and no match below the limit throws.
     */
    private int decodeDigit(BitArray row, int[] counters, int offset, int[][] patterns) throws DecodeException {
        OneDUtils.recordPattern(row, offset, counters);
        int length = patterns.length;
        int bestMatch = -1;
        float bestVariance = 0.45f;
        for (int index = 0; index < length; index++) {
            float variance = OneDUtils.patternMatchVariance(counters, patterns[index], 0.7f);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = index;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        }
        throw DecodeException.getInstance();
    }

    /**
     * Index 0 holds the number-system digit, indexes 1–6 the six data digits, and index 7 an
     * optional check digit, so at least 7 chars are needed. The last data digit chooses where the
     * padding goes. For example, "01234565" ends its data in '6', which takes the default case:
     * "0", then "12345", altPadding, "6", and the check digit "5".
     */
    public static String expandUpcE(String str) {
        char[] digits = new char[6];
        str.getChars(1, 7, digits, 0);
        StringBuilder stringBuilder = new StringBuilder(12);
        stringBuilder.append(str.charAt(0));
        char c = digits[5];
        String padding = StringDecoder.decodeString("").intern();
        String altPadding = StringDecoder.decodeString("").intern();
        switch (c) {
            case '0':
            case '1':
            case '2':
                stringBuilder.append(digits, 0, 2);
                stringBuilder.append(c);
                stringBuilder.append(altPadding);
                stringBuilder.append(digits, 2, 3);
                break;
            case '3':
                stringBuilder.append(digits, 0, 3);
                stringBuilder.append(padding);
                stringBuilder.append(digits, 3, 2);
                break;
            case '4':
                stringBuilder.append(digits, 0, 4);
                stringBuilder.append(padding);
                stringBuilder.append(digits[4]);
                break;
            default:
                stringBuilder.append(digits, 0, 5);
                stringBuilder.append(altPadding);
                stringBuilder.append(c);
                break;
        }
        // The check digit is copied only when present, so a 7-char input expands without one.
        if (str.length() >= 8) {
            stringBuilder.append(str.charAt(7));
        }
        return stringBuilder.toString();
    }

    @Override
    protected int decodeRow(BitArray row, int[] startRange, StringBuilder stringBuilder) throws DecodeException {
        this.decodeCounters[0] = 0;
        this.decodeCounters[1] = 0;
        this.decodeCounters[2] = 0;
        this.decodeCounters[3] = 0;
        int size = row.getSize();
        float maxRatio = 0.0f;
        float minRatio = 10000.0f;
        int rowOffset = startRange[1];
        int parityPattern = 0;
        // The loop stops early if the offset reaches the row end, leaving fewer than six digits
        // and a partial parity pattern for the lookup to reject.
        for (int digitIndex = 0; digitIndex < 6 && rowOffset < size; digitIndex++) {
            int digit = decodeDigit(row, this.decodeCounters, rowOffset, digitPatterns);
            // Indexes 10–19 fold onto the same digit values as 0–9.
            stringBuilder.append((char) ((digit % 10) + 48));
            float ratio = 0.0f;
            for (int width : digitPatterns[digit]) {
                ratio += (float) width;
            }
            // Measured width over the pattern's module count gives pixels per module. For example,
            // counters summing to 14 against a 7-module pattern give 2.0.
            ratio = ((float) ((this.decodeCounters[0] + this.decodeCounters[1]) + (this.decodeCounters[2] + this.decodeCounters[3]))) / ratio;
            if (ratio > maxRatio) {
                maxRatio = ratio;
            }
            if (ratio < minRatio) {
                minRatio = ratio;
            }
            for (int counter : this.decodeCounters) {
                rowOffset += counter;
            }
            // Patterns from index 10 on belong to the second parity set
            if (digit >= 10) {
                // The first digit sets bit 5 and the sixth sets bit 0. For example, second-set
                // digits in the first three places give 0x38.
                parityPattern |= 1 << (5 - digitIndex);
            }
        }
        // Rejects the row when the module size varies across digits by more than a factor of 2.89.
        // For example, a minimum of 1.0 and a maximum of 3.0 give 3.0 and throw.
        if (maxRatio / minRatio > 2.89d) {
            throw DecodeException.getInstance();
        }
        appendExpandedDigits(stringBuilder, parityPattern);
        return rowOffset;
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

    @Override
    public boolean isValidStart(int start, int end, BitArray row) {
        return row.isRange(end, end - start + end, false, true);
    }

    @Override
    protected boolean checkChecksum(String str) throws DecodeException {
        // The checksum is taken on the expanded form, since the short form carries no plain check
        // layout.
        return super.checkChecksum(expandUpcE(str));
    }

    // Checks the symbol width in guard modules (about 51) and that both guards have a similar module size
    @Override
    boolean isValidPattern(int[] startRange, int[] endRange) throws DecodeException {
        // The start guard spans 3 modules and the end guard 6, so each division gives that guard's
        // module size.
        double startModule = ((double) (startRange[1] - startRange[0])) / 3.0d;
        double endModule = ((double) (endRange[1] - endRange[0])) / 6.0d;
        // Both guard widths over their 9 modules give the average module size. For example, guards
        // of 6 and 12 pixels give 2 pixels per module, so a 102-pixel span is 51 modules and
        // passes. The guard module sizes are then 2 and 2, a ratio of 1, which is under the 20%
        // limit.
        return Math.abs(((int) Math.round(((double) (endRange[1] - startRange[0])) / (((double) ((endRange[1] - endRange[0]) + (startRange[1] - startRange[0]))) / 9.0d))) - 51) <= 10.200000000000001d && Math.abs(1.0d - (startModule / endModule)) < 0.2d;
    }

    @Override
    protected int[] decodeEnd(BitArray row, int rowOffset) throws DecodeException {
        return Ean8Utils.findGuardPattern(row, rowOffset, true, guardPattern);
    }
}
