/*
 * Finds PDF417 symbols in a binarized image by scanning rows for the start and stop guard
 * patterns. The public detect runs the row scan, and if that finds nothing, it scans a copy turned
 * by 180 degrees; a per-thread flag records whether that copy produced the result. The private
 * detect walks down the matrix calling findVertices, which finds the start pattern's top and
 * bottom rows with findRowsWithPattern and then looks for the stop pattern from the start
 * pattern's top-right corner. findGuardPattern compares the run lengths of one row with a pattern,
 * and isRotated gives a valid answer only on the same thread, after detect.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.DecodeOption;
import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * PDF417 detector: finds the start and stop patterns row by row and gives, per symbol, the eight vertices
 * (0-3 outer corners of start and stop pattern, 4-7 corners of the codeword area). When nothing is found the
 * matrix is searched again turned by 180 degrees; {@link #isRotated()} then tells the reader to map points back.
 */
public final class Detector {
    private static final int[] INDEXES_START_PATTERN = {0, 4, 1, 5};
    private static final int[] INDEXES_STOP_PATTERN = {6, 2, 7, 3};
    /**
     * A row matches when the average variance from the pattern is below 0.42 and no single run
     * differs by 0.8 or more.
     */
    private static final float MAX_AVG_VARIANCE = 0.42f;
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.8f;
    private static final int[] START_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] STOP_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};
    private static final int MAX_PIXEL_DRIFT = 3;
    private static final int MAX_PATTERN_DRIFT = 5;
    private static final int SKIPPED_ROW_COUNT_MAX = 25;
    private static final int ROW_STEP = 5;
    private static final int BARCODE_MIN_HEIGHT = 10;

    /**
     * Because the flag is per thread, detections on other threads cannot overwrite it. It is set
     * before the empty check, so a failed detect also resets it to false.
     */
    private static final ThreadLocal<Boolean> ROTATED = new ThreadLocal<>();

    private Detector() {
    }

    public static DetectorResult detect(AdaptiveBinarizer image, Map<DecodeOption, ?> hints, boolean multiple)
        throws ScanException {
        BitMatrix bitMatrix = image.getMatrix();
        List<ScanPoint[]> coordinates = detect(multiple, bitMatrix);
        boolean rotatedNow = false;
        if (coordinates.isEmpty()) {
            bitMatrix = bitMatrix.clone();
            bitMatrix.rotate180();
            coordinates = detect(multiple, bitMatrix);
            rotatedNow = !coordinates.isEmpty();
        }
        ROTATED.set(rotatedNow);
        if (coordinates.isEmpty()) {
            throw ScanException.getInstance();
        }
        // When the rotated search succeeded, bitMatrix is the rotated copy, so the returned points
        // are in its coordinates.
        return new DetectorResult(bitMatrix, coordinates);
    }

    public static boolean isRotated() {
        return Boolean.TRUE.equals(ROTATED.get());
    }

    /**
     * When a search finds no pattern and nothing has been found since the last row jump, scanning
     * stops. Otherwise it jumps to ROW_STEP below the lowest bottom corner found so far and
     * restarts at column 0. If multiple is false, it stops after the first symbol.
     */
    private static List<ScanPoint[]> detect(boolean multiple, BitMatrix bitMatrix) {
        List<ScanPoint[]> result = new ArrayList<>();
        int row = 0;
        int column = 0;
        boolean foundInRow = false;
        while (row < bitMatrix.getHeight()) {
            ScanPoint[] vertices = findVertices(bitMatrix, row, column);
            // Vertex 0 is the start pattern's top-left corner and vertex 3 is the stop pattern's
            // bottom-right one; if both are missing, neither pattern was found.
            if (vertices[0] == null && vertices[3] == null) {
                if (!foundInRow) {
                    break;
                }
                foundInRow = false;
                column = 0;
                for (ScanPoint[] found : result) {
                    if (found[1] != null) {
                        row = (int) Math.max(row, found[1].getY());
                    }
                    if (found[3] != null) {
                        row = Math.max(row, (int) found[3].getY());
                    }
                }
                row += ROW_STEP;
                continue;
            }
            foundInRow = true;
            result.add(vertices);
            if (!multiple) {
                break;
            }
            // The next search starts at the stop pattern's top-right corner. If there is no stop
            // pattern, it starts at the start pattern's top-right corner, so the next symbol is
            // looked for to the right on the same rows.
            if (vertices[2] != null) {
                column = (int) vertices[2].getX();
                row = (int) vertices[2].getY();
            } else {
                column = (int) vertices[4].getX();
                row = (int) vertices[4].getY();
            }
        }
        return result;
    }

    private static ScanPoint[] findVertices(BitMatrix matrix, int startRow, int startColumn) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        ScanPoint[] result = new ScanPoint[8];
        copyToResult(result, findRowsWithPattern(matrix, height, width, startRow, startColumn, START_PATTERN),
            INDEXES_START_PATTERN);
        // The stop pattern is searched only from the start pattern's top-right corner onward,
        // which keeps it to the right of, and not above, the start pattern.
        if (result[4] != null) {
            startColumn = (int) result[4].getX();
            startRow = (int) result[4].getY();
        }
        copyToResult(result, findRowsWithPattern(matrix, height, width, startRow, startColumn, STOP_PATTERN),
            INDEXES_STOP_PATTERN);
        return result;
    }

    private static void copyToResult(ScanPoint[] result, ScanPoint[] found, int[] destinationIndexes) {
        for (int i = 0; i < destinationIndexes.length; i++) {
            result[destinationIndexes[i]] = found[i];
        }
    }

    /**
     * Steps down ROW_STEP rows at a time until a row matches, then goes back one row at a time to
     * the first matching row. From there it follows the pattern down one row at a time, allowing
     * less than MAX_PATTERN_DRIFT pixels of movement per row. It returns the top and bottom start
     * and end x values, or all nulls when the pattern spans fewer than BARCODE_MIN_HEIGHT rows.
     */
    private static ScanPoint[] findRowsWithPattern(BitMatrix matrix, int height, int width, int startRow,
        int startColumn, int[] pattern) {
        ScanPoint[] result = new ScanPoint[4];
        boolean found = false;
        int[] counters = new int[pattern.length];
        for (; startRow < height; startRow += ROW_STEP) {
            int[] loc = findGuardPattern(matrix, startColumn, startRow, width, pattern, counters);
            if (loc != null) {
                while (startRow > 0) {
                    int[] previousRowLoc = findGuardPattern(matrix, startColumn, --startRow, width, pattern, counters);
                    if (previousRowLoc != null) {
                        loc = previousRowLoc;
                    } else {
                        startRow++;
                        break;
                    }
                }
                result[0] = new ScanPoint(loc[0], startRow);
                result[1] = new ScanPoint(loc[1], startRow);
                found = true;
                break;
            }
        }
        int stopRow = startRow + 1;
        if (found) {
            int skippedRowCount = 0;
            int[] previousRowLoc = {(int) result[0].getX(), (int) result[1].getX()};
            for (; stopRow < height; stopRow++) {
                int[] loc = findGuardPattern(matrix, previousRowLoc[0], stopRow, width, pattern, counters);
                if (loc != null && Math.abs(previousRowLoc[0] - loc[0]) < MAX_PATTERN_DRIFT
                    && Math.abs(previousRowLoc[1] - loc[1]) < MAX_PATTERN_DRIFT) {
                    previousRowLoc = loc;
                    skippedRowCount = 0;
                } else if (skippedRowCount > SKIPPED_ROW_COUNT_MAX) {
                    break;
                } else {
                    skippedRowCount++;
                }
            }
            // The loop ends after 26 misses in a row, and this moves stopRow back to the last row
            // that matched. For example, a last match at row 100 with misses on rows 101 to 126
            // breaks at row 127, and 127 - 27 gives 100.
            stopRow -= skippedRowCount + 1;
            result[2] = new ScanPoint(previousRowLoc[0], stopRow);
            result[3] = new ScanPoint(previousRowLoc[1], stopRow);
        }
        if (stopRow - startRow < BARCODE_MIN_HEIGHT) {
            Arrays.fill(result, null);
        }
        return result;
    }

    /**
     * Starts up to MAX_PIXEL_DRIFT dark pixels left of the given column, so a pattern that begins
     * slightly earlier is still caught. It then counts runs that alternate from dark to light.
     * When the counters are full and do not match, it drops the first dark and light pair and
     * slides on, returning the start and end x of the first window that matches.
     */
    private static int[] findGuardPattern(BitMatrix matrix, int column, int row, int width, int[] pattern,
        int[] counters) {
        Arrays.fill(counters, 0);
        int patternStart = column;
        int pixelDrift = 0;
        while (matrix.get(patternStart, row) && patternStart > 0 && pixelDrift++ < MAX_PIXEL_DRIFT) {
            patternStart--;
        }
        int x = patternStart;
        int counterPosition = 0;
        int patternLength = pattern.length;
        for (boolean isWhite = false; x < width; x++) {
            if (matrix.get(x, row) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (OneDUtils.patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                        return new int[] {patternStart, x};
                    }
                    // Moving patternStart past the two dropped runs keeps it on the first pixel of
                    // the window that is being tested.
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
        if (counterPosition == patternLength - 1
            && OneDUtils.patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
            return new int[] {patternStart, x - 1};
        }
        return null;
    }
}
