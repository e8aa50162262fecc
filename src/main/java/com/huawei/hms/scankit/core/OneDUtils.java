/*
 * decode renames the option map to hint keys, then tries up to 15 rows around the image middle.
 * Each row is binarized into one reused BitArray and handed to the subclass's decodeRow, first as
 * read and then reversed, and the first frame that decodes is returned. recordPattern and
 * patternMatchVariance are helpers that subclasses use to measure runs of bars and compare them
 * with expected widths.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.BarcodeReader;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.DecodeOption;
import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the 1-D readers: scans rows outward from the middle (each also mirrored) and decodes each.
 */
public abstract class OneDUtils implements BarcodeReader {
    public abstract ScanFrame decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
        throws DecodeException;

    @Override
    public ScanFrame decode(AdaptiveBinarizer image, Map<DecodeOption, ?> options) throws ScanException {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (options != null) {
            for (Map.Entry<DecodeOption, ?> entry : options.entrySet()) {
                // Enum.valueOf throws IllegalArgumentException when an option has no
                // DecodeHintType of the same name.
                hints.put(DecodeHintType.valueOf(entry.getKey().name()), entry.getValue());
            }
        }
        int width = image.getWidth();
        int height = image.getHeight();
        BitArray row = new BitArray(width);
        int middle = height / 2;
        // Rows are spaced height / 32 apart, at least 1; a 640-pixel image gives 20.
        int rowStep = Math.max(1, height >> 5);
        int maxLines = 15;
        for (int x = 0; x < maxLines; x++) {
            // Offsets run 0, -1, +1, -2, +2 ... times rowStep, so with middle 320 and step 20 the
            // rows are 320, 300, 340, 280.
            int rowStepsAboveOrBelow = (x + 1) / 2;
            boolean isAbove = (x & 0x01) == 0;
            int rowNumber = middle + rowStep * (isAbove ? rowStepsAboveOrBelow : -rowStepsAboveOrBelow);
            // The first row outside the image ends the whole scan, even if the other direction
            // still has rows left.
            if (rowNumber < 0 || rowNumber >= height) {
                break;
            }
            try {
                row = image.getBlackRowFrom(rowNumber, row);
            } catch (ScanException e) {
                continue;
            }
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) {
                    // The second attempt reverses the same array in place; reading the next row
                    // overwrites it.
                    row.reverse();
                }
                try {
                    ScanFrame result = decodeRow(rowNumber, row, hints);
                    if (attempt == 1 && result.getResultPoints() != null) {
                        ScanPoint[] points = result.getResultPoints();
                        for (int i = 0; i < points.length; i++) {
                            // Points found on the reversed row are mapped back: with width 100, x
                            // 10 becomes 89.
                            points[i] = new ScanPoint(width - points[i].getX() - 1, points[i].getY());
                        }
                    }
                    return result;
                } catch (DecodeException e) {
                    // try the next row
                }
            }
        }
        throw ScanException.getInstance();
    }

    /**
     * Records the widths of counters.length successive runs starting at start.
     */
    public static void recordPattern(BitArray row, int start, int[] counters) throws DecodeException {
        int numCounters = counters.length;
        // Counters are cleared first so widths left in a reused array do not leak into the result.
        java.util.Arrays.fill(counters, 0, numCounters, 0);
        int end = row.getSize();
        if (start >= end) {
            throw DecodeException.getInstance();
        }
        // isWhite starts as the negation of the first bit, so counter 0 counts the run that begins
        // at start.
        boolean isWhite = !row.get(start);
        int counterPosition = 0;
        int i = start;
        while (i < end) {
            if (row.get(i) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (++counterPosition == numCounters) {
                    break;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            i++;
        }
        // Succeeds when every counter was filled, or when the row ended while the last counter was
        // still counting; e.g. bits 1,1,0,0,0,1 from start with three counters give [2, 3, 1].
        if (!(counterPosition == numCounters || (counterPosition == numCounters - 1 && i == end))) {
            throw DecodeException.getInstance();
        }
    }

    /**
     * Average variance of the observed run widths from the pattern, scaled to the pattern's unit width.
     */
    public static float patternMatchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        // Fewer pixels than pattern modules cannot be measured, so the match is rejected.
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        // E.g. counters [2, 4, 2] against pattern [1, 2, 1]: 8 pixels over 4 modules gives a unit
        // of 2 and a scaled pattern of [2, 4, 2], so the result is 0.
        float unitBarWidth = (float) total / patternLength;
        // The per-run limit is given in modules and converted to pixels here.
        maxIndividualVariance *= unitBarWidth;
        float totalVariance = 0.0f;
        for (int x = 0; x < numCounters; x++) {
            int counter = counters[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
