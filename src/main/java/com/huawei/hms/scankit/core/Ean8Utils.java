/*
 * Supplies the shared UPC/EAN reading machinery: digit run tables with their reversed variants,
 * the mod-10 check digit, a sliding guard-pattern search over a binarized row, and a decodeRow
 * template. The template finds a start guard with a quiet zone before it and lets the subclass
 * decode the digits through the abstract decodeRow overload. It then finds the end guard through
 * decodeEnd and requires a quiet zone after it. Finally it checks length and check digit, and
 * builds a result whose two points are the guard midpoints on the scanned row. Subclasses may
 * override decodeEnd, checkChecksum and isValidPattern to change those steps.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.FormatException;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.Arrays;
import java.util.Map;

/**
 * UPC/EAN tables and check digit, and the row-decoding template of the UPC/EAN readers.
 */
public abstract class Ean8Utils extends OneDUtils {
    /**
     * Limits passed to patternMatchVariance: 0.7 is the per-run limit, and a window matches only
     * when the returned variance is below 0.48.
     */
    private static final float MAX_AVG_VARIANCE = 0.48f;
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;

    /** Start and end guard: bar, space, bar. */
    public static final int[] GUARD_PATTERN = {1, 1, 1};

    /** Middle guard. */
    public static final int[] MIDDLE_PATTERN = {1, 1, 1, 1, 1};

    /** The L (odd parity) codes of the digits 0-9, as run widths starting with a space. */
    public static final int[][] DIGIT_PATTERNS = {
        {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
        {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}
    };

    /** The L codes followed by the G (even parity) codes, the reversed L codes. */
    public static final int[][] digitPatterns;

    static {
        // Entries 0-9 are the L codes shared with DIGIT_PATTERNS; entries 10-19 hold each L code
        // read backwards, e.g. digit 1's {2, 2, 2, 1} becomes {1, 2, 2, 2} at index 11.
        digitPatterns = new int[20][];
        System.arraycopy(DIGIT_PATTERNS, 0, digitPatterns, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = DIGIT_PATTERNS[i - 10];
            int[] reversed = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversed[j] = widths[widths.length - j - 1];
            }
            digitPatterns[i] = reversed;
        }
    }

    /**
     * The mod-10 check digit of the digits (weights 3 and 1 from the right).
     */
    public static int computeChecksum(CharSequence s) throws FormatException {
        // Example for "1234567": the digits 7, 5, 3, 1 (counting from the right) sum to 16, times
        // 3 is 48; the digits 6, 4, 2 add 12, giving 60; (1000 - 60) % 10 is 0, so "12345670"
        // passes isChecksumValid.
        int length = s.length();
        int sum = 0;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw new FormatException();
            }
            sum += digit;
        }
        // Multiplying between the two loops gives weight 3 only to the last digit and every second
        // one before it.
        sum *= 3;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw new FormatException();
            }
            sum += digit;
        }
        return (1000 - sum) % 10;
    }

    /**
     * Whether the last digit is the check digit of the others.
     */
    public static boolean isChecksumValid(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }
        // A non-digit last character gives -1, which never equals a computed digit 0-9, so it
        // yields false; a non-digit elsewhere throws FormatException from computeChecksum instead.
        int check = Character.digit(s.charAt(length - 1), 10);
        return computeChecksum(s.subSequence(0, length - 1)) == check;
    }

    /**
     * Finds the pattern at or after rowOffset; returns its start and end.
     */
    public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern)
        throws DecodeException {
        // One counter per pattern element holds the width of that run in the current window.
        int[] counters = new int[pattern.length];
        int width = row.getSize();
        boolean isWhite = whiteFirst;
        // Skips to the first pixel of the colour the pattern starts with; with whiteFirst false
        // that is the next set pixel, so the first counted run is a bar.
        rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = rowOffset;
        int patternLength = pattern.length;
        for (int x = rowOffset; x < width; x++) {
            // A pixel of the current run's colour widens its counter; a colour change closes the
            // run.
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                // With every run filled, the window is tested; on failure the first bar-space pair
                // is dropped and the rest shifted down two places, so the window slides by two
                // runs and still starts on the same colour. For three runs {a, b, c}, patternStart
                // moves by a + b and the counters become {c, 1, 0}, the 1 counting the pixel just
                // reached.
                if (counterPosition == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                        return new int[] {patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // Reaching the end of the row without a match fails the row.
        throw DecodeException.getInstance();
    }

    /**
     * Repeats the search until a guard has a white quiet zone before it as wide as the guard
     * itself; a guard too near the left edge is skipped and the next search starts at its end.
     */
    static int[] findStartGuardPattern(BitArray row) throws DecodeException {
        boolean foundStart = false;
        int[] startRange = null;
        int nextStart = 0;
        int[] counters = new int[GUARD_PATTERN.length];
        while (!foundStart) {
            Arrays.fill(counters, 0);
            startRange = findGuardPattern(row, nextStart, false, GUARD_PATTERN);
            int start = startRange[0];
            nextStart = startRange[1];
            // E.g. a guard spanning 40 to 43 gives quietStart 37, and the range 37 to 40 is then
            // checked for unset pixels.
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false, true);
            }
        }
        return startRange;
    }

    @Override
    public ScanFrame decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws DecodeException {
        // Order matters: each later search starts where the previous part ended.
        int[] startRange = findStartGuardPattern(row);
        StringBuilder result = new StringBuilder(20);
        int endStart = decodeRow(row, startRange, result);
        int[] endRange = decodeEnd(row, endStart);
        if (!isValidStart(endRange[0], endRange[1], row)) {
            throw DecodeException.getInstance();
        }
        if (!isValidPattern(startRange, endRange)) {
            throw DecodeException.getInstance();
        }
        String text = result.toString();
        // Results shorter than eight characters are rejected before the check digit is tested.
        if (text.length() < 8 || !checkChecksum(text)) {
            throw DecodeException.getInstance();
        }
        // The points are the x midpoints of the start and end guards, both at the scanned row's y.
        float left = (startRange[1] + startRange[0]) / 2.0f;
        float right = (endRange[1] + endRange[0]) / 2.0f;
        return new ScanFrame(text, null, new ScanPoint[] {new ScanPoint(left, rowNumber),
            new ScanPoint(right, rowNumber)}, getBarcodeFormat());
    }

    /**
     * Decodes the digits after the start guard into out; returns the offset after them.
     */
    protected abstract int decodeRow(BitArray row, int[] startRange, StringBuilder out) throws DecodeException;

    abstract BarcodeFormat getBarcodeFormat();

    /**
     * By default the end guard is the same 1-1-1 bar-space-bar as the start, searched from where
     * the digits ended.
     */
    protected int[] decodeEnd(BitArray row, int endStart) throws DecodeException {
        return findGuardPattern(row, endStart, false, GUARD_PATTERN);
    }

    /**
     * Whether a quiet zone as wide as the end guard follows it.
     */
    public boolean isValidStart(int endStart, int endEnd, BitArray row) {
        // E.g. an end guard from 100 to 103 gives quietEnd 106, which must lie inside the row with
        // 103 to 106 unset.
        int quietEnd = endEnd + (endEnd - endStart);
        return quietEnd <= row.getSize() && row.isRange(endEnd, quietEnd, false, true);
    }

    /**
     * Turns a FormatException from a non-digit character into DecodeException, so decodeRow fails
     * in only one way.
     */
    protected boolean checkChecksum(String s) throws DecodeException {
        try {
            return isChecksumValid(s);
        } catch (FormatException e) {
            throw DecodeException.getInstance();
        }
    }

    /**
     * By default any pair of guard ranges is accepted; subclasses can override it to compare them.
     */
    boolean isValidPattern(int[] startRange, int[] endRange) throws DecodeException {
        return true;
    }
}
