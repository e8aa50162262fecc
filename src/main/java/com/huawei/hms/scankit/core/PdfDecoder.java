/*
 * Decodes a PDF417 symbol from a bitmap and up to four corner points. It first reads the
 * row-indicator columns near the left and right corners to get the symbol's layout and box, then
 * scans every data column row by row, predicting each start position from columns already read.
 * The nested Detection class assigns a row slot to each codeword segment, and values are voted per
 * matrix cell. Combinations of ambiguous cells are tried until error correction succeeds, and the
 * corrected codewords are then parsed through text, byte and numeric compaction. State lives in
 * the locals and the Detection of one call; only RATIOS is shared, and it is filled once when the
 * class loads.
 */
package com.huawei.hms.scankit.core;

import com.google.zxing.pdf417.PDF417Common;
import com.huawei.hms.scankit.aiscan.common.CharacterSetEci;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.DecodeOption;
import com.huawei.hms.scankit.aiscan.common.DecodeResult;
import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PDF417 scanning decoder: reads the row-indicator columns ({@link ConfigurableColumn}) for the symbol's metadata,
 * then every codeword column, votes the codeword values per row ({@link IntList}), corrects errors modulo 929
 * ({@link GfPoly}) and parses the text, byte and numeric compaction of the data.
 */
public final class PdfDecoder {
    /**
     * How far, in pixels, a codeword edge or width may stray. Start-column nudging gives up beyond
     * this distance, and widths outside [min - 2, max + 2] are rejected.
     */
    private static final int CODEWORD_SKEW_SIZE = 2;
    /**
     * Erasures allowed beyond half the error-correction codeword count before decoding is
     * abandoned.
     */
    private static final int MAX_ERRORS = 3;
    /**
     * Upper bound on error-correction codewords; numEc = 2^(ecLevel + 1) passes it once ecLevel is
     * above 8.
     */
    private static final int MAX_EC_CODEWORDS = 512;
    /**
     * Largest value accepted for the computed length codeword; also the start value of the
     * row-number adjustment loop.
     */
    private static final int MAX_CODEWORDS = 928;
    /**
     * For each pattern in PDF417Common.SYMBOL_TABLE, the widths of its 8 bar and space runs as
     * fractions of 17 modules. Used for nearest-match decoding when the sampled bits fit no
     * codeword.
     */
    private static final float[][] RATIOS = new float[PDF417Common.SYMBOL_TABLE.length][8];

    static {
        // Runs are peeled off from the least significant bit upward, so the last run is found
        // first and stored at index 7. Index 0 therefore holds the run forming the pattern's high
        // bits, which matches the left-to-right order of moduleBitCount. Example: a run of 3 equal
        // bits stores 3/17.
        for (int i = 0; i < PDF417Common.SYMBOL_TABLE.length; i++) {
            int symbol = PDF417Common.SYMBOL_TABLE[i];
            int bit = symbol & 0x1;
            for (int j = 0; j < 8; j++) {
                float size = 0.0f;
                // Counts equal bits until the value flips; bit is then reread, so the next run
                // starts with the opposite value.
                while ((symbol & 0x1) == bit) {
                    size += 1.0f;
                    symbol >>= 1;
                }
                bit = symbol & 0x1;
                RATIOS[i][8 - j - 1] = size / 17;
            }
        }
    }

    private PdfDecoder() {
    }

    /**
     * A left indicator is read only when imageTopLeft is given, and a right one only when
     * imageTopRight is given. The codeword width bounds widen as codewords are found, so later
     * rows accept the widths measured on earlier ones.
     */
    public static DecodeResult decode(BitMatrix image, ScanPoint imageTopLeft, ScanPoint imageBottomLeft,
        ScanPoint imageTopRight, ScanPoint imageBottomRight, int minCodewordWidth, int maxCodewordWidth,
        Map<DecodeOption, ?> hints) throws ScanException {
        Metric box = new Metric(image, imageTopLeft, imageBottomLeft, imageTopRight, imageBottomRight);
        ConfigurableColumn left = null;
        ConfigurableColumn right = null;
        Detection detection;
        // At most two passes. If the box merged from the indicator heights reaches past the
        // current box's start or end, the indicators are reread once inside the larger box; the
        // second pass always breaks.
        for (boolean firstPass = true; ; firstPass = false) {
            if (imageTopLeft != null) {
                left = rowIndicatorColumn(image, box, imageTopLeft, true, minCodewordWidth, maxCodewordWidth);
            }
            if (imageTopRight != null) {
                right = rowIndicatorColumn(image, box, imageTopRight, false, minCodewordWidth, maxCodewordWidth);
            }
            detection = merge(left, right);
            if (detection == null) {
                throw ScanException.getInstance();
            }
            Metric resultBox = detection.box;
            if (firstPass && resultBox != null
                && (resultBox.getStart() < box.getStart() || resultBox.getEnd() > box.getEnd())) {
                box = resultBox;
            } else {
                break;
            }
        }
        detection.box = box;
        // Columns 0 and columnCount + 1 hold the indicators, so data columns are 1..columnCount.
        int maxBarcodeColumn = detection.columnCount + 1;
        detection.columns[0] = left;
        detection.columns[maxBarcodeColumn] = right;
        // Scanning runs away from an indicator that exists: left to right when the left one was
        // read, otherwise from the right end back toward column 0.
        boolean leftToRight = left != null;
        for (int count = 1; count <= maxBarcodeColumn; count++) {
            // Example with columnCount 3 (max 4): forward visits 1, 2, 3, 4; backward visits 3, 2,
            // 1, 0. Slots already filled by an indicator are skipped.
            int barcodeColumn = leftToRight ? count : maxBarcodeColumn - count;
            if (detection.columns[barcodeColumn] != null) {
                continue;
            }
            // An indicator position with no column gets an empty ConfigurableColumn, so the later
            // row-number passes can still treat it as an indicator.
            Column column = barcodeColumn == 0 || barcodeColumn == maxBarcodeColumn
                ? new ConfigurableColumn(box, barcodeColumn == 0) : new Column(box);
            detection.columns[barcodeColumn] = column;
            int startColumn;
            int previousStartColumn = -1;
            for (int imageRow = box.getStart(); imageRow <= box.getEnd(); imageRow++) {
                startColumn = startColumn(detection, barcodeColumn, imageRow, leftToRight);
                // A predicted start outside the box reuses the last start that yielded a codeword;
                // rows before the first hit are skipped.
                if (startColumn < 0 || startColumn > box.getMaxX()) {
                    if (previousStartColumn == -1) {
                        continue;
                    }
                    startColumn = previousStartColumn;
                }
                Segment codeword = detectCodeword(image, box.getMinX(), box.getMaxX(), leftToRight, startColumn,
                    imageRow, minCodewordWidth, maxCodewordWidth);
                if (codeword != null) {
                    column.setSegment(imageRow, codeword);
                    previousStartColumn = startColumn;
                    // Each found width widens the accepted range for the rows that follow.
                    minCodewordWidth = Math.min(minCodewordWidth, codeword.getLength());
                    maxCodewordWidth = Math.max(maxCodewordWidth, codeword.getLength());
                }
            }
        }
        return createDecoderResult(detection);
    }

    /**
     * Returns null when neither indicator exists or no metadata can be read. The box is the union
     * of both indicators' boxes, each first stretched by adjustBox.
     */
    private static Detection merge(ConfigurableColumn left, ConfigurableColumn right) throws ScanException {
        if (left == null && right == null) {
            return null;
        }
        DecoderConfig config = metadata(left, right);
        if (config == null) {
            return null;
        }
        Metric box = Metric.merge(adjustBox(left), adjustBox(right));
        return new Detection(config, box);
    }

    /**
     * Extends an indicator's box by the row-height deficits at its top and bottom. Example:
     * per-row heights [0, 0, 3, 4] give a max of 4 and a start deficit of 4 + 4 + 1 = 9. If the
     * first two image rows hold no segment, 2 is subtracted, leaving 7 rows added at the start.
     * Returns null when countColumns gives no heights.
     */
    private static Metric adjustBox(ConfigurableColumn column) throws ScanException {
        if (column == null) {
            return null;
        }
        int[] rowHeights = column.countColumns();
        if (rowHeights == null) {
            return null;
        }
        int maxRowHeight = 0;
        for (int h : rowHeights) {
            maxRowHeight = Math.max(maxRowHeight, h);
        }
        // The deficit includes the first row with a nonzero height, then the sum stops.
        int missingStartRows = 0;
        for (int h : rowHeights) {
            missingStartRows += maxRowHeight - h;
            if (h > 0) {
                break;
            }
        }
        Segment[] codewords = column.getSegments();
        // Each leading image row that already has no segment is counted against the deficit.
        for (int row = 0; missingStartRows > 0 && codewords[row] == null; row++) {
            missingStartRows--;
        }
        // The same count is made from the bottom end.
        int missingEndRows = 0;
        for (int row = rowHeights.length - 1; row >= 0; row--) {
            missingEndRows += maxRowHeight - rowHeights[row];
            if (rowHeights[row] > 0) {
                break;
            }
        }
        for (int row = codewords.length - 1; missingEndRows > 0 && codewords[row] == null; row--) {
            missingEndRows--;
        }
        return column.getMetric().addMissingRows(missingStartRows, missingEndRows, column.isForward());
    }

    /**
     * Prefers the left indicator's config and falls back to the right one when the left is absent
     * or unreadable. When both can be read, the left config is returned unless the comparison
     * below rejects the pair.
     */
    private static DecoderConfig metadata(ConfigurableColumn left, ConfigurableColumn right) throws DecodeException {
        DecoderConfig leftConfig;
        if (left == null || (leftConfig = left.inferConfig()) == null) {
            return right == null ? null : right.inferConfig();
        }
        DecoderConfig rightConfig;
        if (right == null || (rightConfig = right.inferConfig()) == null) {
            return leftConfig;
        }
        if (leftConfig.getRowCount() != rightConfig.getRowCount()
            && leftConfig.getRowGroup() != rightConfig.getRowGroup()
            && leftConfig.getColumnLimit() != rightConfig.getColumnLimit()) {
            return null;
        }
        return leftConfig;
    }

    /**
     * Scans from the start point's row down to the box end, then from that row up to the box
     * start, across the full image width. After each hit, the next search starts at the hit's
     * start (left indicator) or end (right indicator), so the column follows a slanted symbol. The
     * start row is scanned on both passes.
     */
    private static ConfigurableColumn rowIndicatorColumn(BitMatrix image, Metric box, ScanPoint startPoint,
        boolean leftToRight, int minCodewordWidth, int maxCodewordWidth) {
        ConfigurableColumn column = new ConfigurableColumn(box, leftToRight);
        for (int i = 0; i < 2; i++) {
            int increment = i == 0 ? 1 : -1;
            int startColumn = (int) startPoint.getX();
            for (int imageRow = (int) startPoint.getY(); imageRow <= box.getEnd() && imageRow >= box.getStart();
                imageRow += increment) {
                Segment codeword = detectCodeword(image, 0, image.getWidth(), leftToRight, startColumn, imageRow,
                    minCodewordWidth, maxCodewordWidth);
                if (codeword != null) {
                    column.setSegment(imageRow, codeword);
                    startColumn = leftToRight ? codeword.getStart() : codeword.getEnd();
                }
            }
        }
        return column;
    }

    /**
     * Valid indexes run from the left indicator (0) to the right indicator (columnCount + 1).
     */
    private static boolean isValidColumn(Detection detection, int column) {
        return column >= 0 && column <= detection.columnCount + 1;
    }

    /**
     * Predicts where a codeword in barcodeColumn lies on imageRow. It tries, in order: the same
     * row of the column just scanned (its far edge), the nearest segment already in this column
     * (its near edge), the nearest segment in the column just scanned, any segment in columns
     * further back, and finally the box edge.
     */
    private static int startColumn(Detection detection, int barcodeColumn, int imageRow, boolean leftToRight) {
        int offset = leftToRight ? 1 : -1;
        Segment codeword = null;
        if (isValidColumn(detection, barcodeColumn - offset)) {
            codeword = detection.columns[barcodeColumn - offset].getSegment(imageRow);
        }
        if (codeword != null) {
            return leftToRight ? codeword.getEnd() : codeword.getStart();
        }
        codeword = detection.columns[barcodeColumn].findNearest(imageRow);
        if (codeword != null) {
            return leftToRight ? codeword.getStart() : codeword.getEnd();
        }
        if (isValidColumn(detection, barcodeColumn - offset)) {
            codeword = detection.columns[barcodeColumn - offset].findNearest(imageRow);
        }
        if (codeword != null) {
            return leftToRight ? codeword.getEnd() : codeword.getStart();
        }
        // Example, left to right: the first segment is found two columns back, with start 100 and
        // end 117. skippedColumns is 1 there, so the estimate is 117 + 1 * 17 = 134, one codeword
        // width past that segment's end.
        int skippedColumns = 0;
        while (isValidColumn(detection, barcodeColumn - offset)) {
            barcodeColumn -= offset;
            for (Segment previous : detection.columns[barcodeColumn].getSegments()) {
                if (previous != null) {
                    return (leftToRight ? previous.getEnd() : previous.getStart())
                        + offset * skippedColumns * (previous.getEnd() - previous.getStart());
                }
            }
            skippedColumns++;
        }
        return leftToRight ? detection.box.getMinX() : detection.box.getMaxX();
    }

    /**
     * Returns null when the runs cannot be counted, the width falls outside the skew-widened
     * range, or the pattern maps to no codeword (getCodeword returns -1).
     */
    private static Segment detectCodeword(BitMatrix image, int minColumn, int maxColumn, boolean leftToRight,
        int startColumn, int imageRow, int minCodewordWidth, int maxCodewordWidth) {
        startColumn = adjustStartColumn(image, minColumn, maxColumn, leftToRight, startColumn, imageRow);
        int[] moduleBitCount = moduleBitCount(image, minColumn, maxColumn, leftToRight, startColumn, imageRow);
        if (moduleBitCount == null) {
            return null;
        }
        int endColumn;
        int bitCount = 0;
        for (int count : moduleBitCount) {
            bitCount += count;
        }
        // A backward scan records the runs from the right edge, so they are reversed into
        // left-to-right order and the start is derived from the end.
        if (leftToRight) {
            endColumn = startColumn + bitCount;
        } else {
            for (int i = 0; i < moduleBitCount.length / 2; i++) {
                int tmp = moduleBitCount[i];
                moduleBitCount[i] = moduleBitCount[moduleBitCount.length - 1 - i];
                moduleBitCount[moduleBitCount.length - 1 - i] = tmp;
            }
            endColumn = startColumn;
            startColumn = endColumn - bitCount;
        }
        // Example: with min 17 and max 20, widths 15 to 22 pass.
        if (bitCount < minCodewordWidth - CODEWORD_SKEW_SIZE || bitCount > maxCodewordWidth + CODEWORD_SKEW_SIZE) {
            return null;
        }
        int decodedValue = decodedValue(moduleBitCount);
        int codeword = PDF417Common.getCodeword(decodedValue);
        if (codeword == -1) {
            return null;
        }
        return new Segment(startColumn, endColumn, bucketOf(decodedValue), codeword);
    }

    /**
     * Counts the lengths of 8 alternating runs starting at startColumn; a forward scan expects a
     * set pixel first and a backward scan an unset one. Returns null unless all 8 runs closed, or
     * the scan hit its bound while inside the 8th run.
     */
    private static int[] moduleBitCount(BitMatrix image, int minColumn, int maxColumn, boolean leftToRight,
        int startColumn, int imageRow) {
        int imageColumn = startColumn;
        int[] moduleBitCount = new int[8];
        int moduleNumber = 0;
        int increment = leftToRight ? 1 : -1;
        boolean previousPixelValue = leftToRight;
        while ((leftToRight ? imageColumn < maxColumn : imageColumn >= minColumn)
            && moduleNumber < moduleBitCount.length) {
            if (image.get(imageColumn, imageRow) == previousPixelValue) {
                moduleBitCount[moduleNumber]++;
                imageColumn += increment;
            } else {
                // A value change ends the current run without moving, so the same pixel is counted
                // in the next run.
                moduleNumber++;
                previousPixelValue = !previousPixelValue;
            }
        }
        if (moduleNumber == moduleBitCount.length || (imageColumn == (leftToRight ? maxColumn : minColumn)
            && moduleNumber == moduleBitCount.length - 1)) {
            return moduleBitCount;
        }
        return null;
    }

    /**
     * Nudges the start onto a run edge. The first pass steps against the scan direction over
     * pixels equal to leftToRight; the second repeats with both direction and expected value
     * flipped. If a step would land more than 2 pixels from the original, the original is
     * returned. Example, forward from 50 with 50 unset and 51 set: the first pass stops at once,
     * the second moves to 51 and stops, so 51 is returned.
     */
    private static int adjustStartColumn(BitMatrix image, int minColumn, int maxColumn, boolean leftToRight,
        int codewordStartColumn, int imageRow) {
        int corrected = codewordStartColumn;
        int increment = leftToRight ? -1 : 1;
        for (int i = 0; i < 2; i++) {
            while ((leftToRight ? corrected >= minColumn : corrected < maxColumn)
                && leftToRight == image.get(corrected, imageRow)) {
                if (Math.abs(codewordStartColumn - corrected) > CODEWORD_SKEW_SIZE) {
                    return codewordStartColumn;
                }
                corrected += increment;
            }
            increment = -increment;
            leftToRight = !leftToRight;
        }
        return corrected;
    }

    /** The cluster (0, 3 or 6) of a 17-module pattern. */
    private static int bucketOf(int pattern) {
        return Pdf417Codewords.clusterOf(pattern);
    }

    /**
     * Samples the run widths at the centres of 17 equal modules: sample i sits at sum/34 +
     * i*sum/17, so a 34-pixel codeword is read at pixels 1, 3, ..., 33. Each sample is credited to
     * the run that covers it, and even-indexed runs become 1 bits. If that 17-bit pattern is a
     * known codeword it is returned; otherwise the SYMBOL_TABLE entry whose RATIOS are closest by
     * squared error is returned.
     */
    private static int decodedValue(int[] moduleBitCount) {
        int sum = 0;
        for (int count : moduleBitCount) {
            sum += count;
        }
        int[] sampled = new int[8];
        int bitCountIndex = 0;
        int sumPreviousBits = 0;
        for (int i = 0; i < 17; i++) {
            float sampleIndex = sum / 34.0f + (i * sum) / 17.0f;
            if (sumPreviousBits + moduleBitCount[bitCountIndex] <= sampleIndex) {
                sumPreviousBits += moduleBitCount[bitCountIndex];
                bitCountIndex++;
            }
            sampled[bitCountIndex]++;
        }
        long bits = 0;
        for (int i = 0; i < sampled.length; i++) {
            for (int bit = 0; bit < sampled[i]; bit++) {
                bits = (bits << 1) | (i % 2 == 0 ? 1 : 0);
            }
        }
        if (PDF417Common.getCodeword((int) bits) != -1) {
            return (int) bits;
        }
        float[] ratios = new float[8];
        // With a total width of 0 or 1 the ratios stay at zero.
        if (sum > 1) {
            for (int i = 0; i < 8; i++) {
                ratios[i] = moduleBitCount[i] / (float) sum;
            }
        }
        float bestMatchError = Float.MAX_VALUE;
        int bestMatch = -1;
        for (int j = 0; j < RATIOS.length; j++) {
            float error = 0.0f;
            for (int k = 0; k < 8; k++) {
                float diff = RATIOS[j][k] - ratios[k];
                error += diff * diff;
                // Stops summing once this candidate can no longer beat the best match so far.
                if (error >= bestMatchError) {
                    break;
                }
            }
            if (error < bestMatchError) {
                bestMatchError = error;
                bestMatch = PDF417Common.SYMBOL_TABLE[j];
            }
        }
        return bestMatch;
    }

    /**
     * Turns the voted cells into one codeword array and decodes it. Rows are counted by
     * config.getColumnLimit(), data columns by columnCount, and the EC level comes from
     * getRowGroup().
     */
    private static DecodeResult createDecoderResult(Detection detection) throws ScanException {
        IntList[][] matrix = barcodeMatrix(detection);
        int rowCount = detection.config.getColumnLimit();
        int columnCount = detection.columnCount;
        int ecLevel = detection.config.getRowGroup();
        // Cell [0][1] holds the length codeword. Its expected value is all data cells minus 2 <<
        // ecLevel error-correction codewords; example: 5 columns, 10 rows and ecLevel 2 give 50 -
        // 8 = 42.
        IntList numberOfCodewords = matrix[0][1];
        int calculated = columnCount * rowCount - (2 << ecLevel);
        int[] values0 = numberOfCodewords.toArray();
        boolean valid = calculated >= 1 && calculated <= MAX_CODEWORDS;
        // With no reading, the computed value is used if it lies in 1..928, and otherwise the
        // symbol is rejected. A reading that differs from the computed value gets the computed
        // value added as a further candidate.
        if (values0.length == 0) {
            if (!valid) {
                throw ScanException.getInstance();
            }
            numberOfCodewords.add(calculated);
        } else if (values0[0] != calculated && valid) {
            numberOfCodewords.add(calculated);
        }
        List<Integer> erasures = new ArrayList<>();
        int[] codewords = new int[rowCount * columnCount];
        List<int[]> ambiguousValues = new ArrayList<>();
        List<Integer> ambiguousIndexes = new ArrayList<>();
        // Each cell becomes an erasure (no value), a fixed codeword (one value) or an ambiguous
        // cell whose candidates are tried below; its index is row * columnCount + column.
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                int[] values = matrix[row][column + 1].toArray();
                int index = row * columnCount + column;
                if (values.length == 0) {
                    erasures.add(index);
                } else if (values.length == 1) {
                    codewords[index] = values[0];
                } else {
                    ambiguousIndexes.add(index);
                    ambiguousValues.add(values);
                }
            }
        }
        int[] erasureArray = new int[erasures.size()];
        for (int i = 0; i < erasureArray.length; i++) {
            erasureArray[i] = erasures.get(i);
        }
        int[] ambiguousCount = new int[ambiguousIndexes.size()];
        // Tries at most 100 combinations of candidates, advancing the counters like an odometer.
        // The first counter that can grow is incremented, and those before it are reset to 0.
        // Example with 2 and 3 candidates: [0,0], [1,0], [0,1], [1,1], [0,2], [1,2], and then the
        // final wrap throws.
        for (int tries = 100; tries > 0; tries--) {
            for (int i = 0; i < ambiguousCount.length; i++) {
                codewords[ambiguousIndexes.get(i)] = ambiguousValues.get(i)[ambiguousCount[i]];
            }
            try {
                // A clone is decoded because correctErrors overwrites its input, and the next try
                // needs the original readings.
                return decodeCodewords(codewords.clone(), ecLevel, erasureArray);
            } catch (DecodeException e) {
                // Without ambiguous cells there is nothing else to try, so the first failure is
                // final.
                if (ambiguousCount.length == 0) {
                    throw e;
                }
            }
            for (int i = 0; i < ambiguousCount.length; i++) {
                if (ambiguousCount[i] < ambiguousValues.get(i).length - 1) {
                    ambiguousCount[i]++;
                    break;
                }
                ambiguousCount[i] = 0;
                if (i == ambiguousCount.length - 1) {
                    throw DecodeException.getInstance();
                }
            }
        }
        throw DecodeException.getInstance();
    }

    /**
     * Builds a rows x (columnCount + 2) grid of value lists. Every segment whose slot lies in
     * 0..rows-1 adds its getRow() value to the cell at its slot and column index. The column index
     * also counts null columns, so positions stay aligned with Detection.columns, which
     * resolvedColumns adjusts first.
     */
    private static IntList[][] barcodeMatrix(Detection detection) throws DecodeException {
        int rows = detection.config.getColumnLimit();
        IntList[][] matrix = new IntList[rows][detection.columnCount + 2];
        for (IntList[] row : matrix) {
            for (int column = 0; column < row.length; column++) {
                row[column] = new IntList();
            }
        }
        int column = 0;
        for (Column resultColumn : detection.resolvedColumns()) {
            if (resultColumn != null) {
                for (Segment codeword : resultColumn.getSegments()) {
                    if (codeword != null && codeword.getSlot() >= 0 && codeword.getSlot() < rows) {
                        matrix[codeword.getSlot()][column].add(codeword.getRow());
                    }
                }
            }
            column++;
        }
        return matrix;
    }

    /**
     * Rejects an empty array, and symbols whose erasures exceed numEc / 2 + 3 or whose numEc
     * exceeds 512; example: ecLevel 2 gives numEc 8 and allows up to 7 erasures. After correction,
     * the array must hold at least 4 codewords and codewords[0] must not exceed its length. The
     * result carries the text and the EC level as a string.
     */
    private static DecodeResult decodeCodewords(int[] codewords, int ecLevel, int[] erasures) throws DecodeException {
        if (codewords.length == 0) {
            throw DecodeException.getInstance();
        }
        int numEc = 1 << (ecLevel + 1);
        if (erasures.length > numEc / 2 + MAX_ERRORS || numEc > MAX_EC_CODEWORDS) {
            throw DecodeException.getInstance();
        }
        correctErrors(codewords, numEc, erasures);
        if (codewords.length < 4 || codewords[0] > codewords.length) {
            throw DecodeException.getInstance();
        }
        if (codewords[0] == 0) {
            if (numEc < codewords.length) {
                codewords[0] = codewords.length - numEc;
            } else {
                throw DecodeException.getInstance();
            }
        }
        return new DecodeResult(null, parseText(codewords), null, String.valueOf(ecLevel));
    }

    /**
     * Reed-Solomon correction modulo 929: syndromes at 3^1..3^k, Euclid for locator and evaluator, Forney.
     */
    static int correctErrors(int[] received, int numEc, int[] erasures) throws DecodeException {
        GaloisField field = GaloisField.PDF417;
        GfPoly poly = new GfPoly(field, received);
        int[] syndromes = new int[numEc];
        boolean error = false;
        // Running i from numEc down stores the syndrome of the highest power first. If every
        // syndrome is zero, there is nothing to correct and 0 is returned.
        for (int i = numEc; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            syndromes[numEc - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }
        if (!error) {
            return 0;
        }
        GfPoly syndrome = new GfPoly(field, syndromes);
        // Extended Euclid on x^numEc and the syndrome polynomial. It stops once the remainder's
        // degree falls below numEc / 2, leaving t as the error locator and r as the evaluator.
        GfPoly rLast = field.buildMonomial(numEc, 1);
        GfPoly r = syndrome;
        GfPoly tLast = field.getZero();
        GfPoly t = field.getOne();
        while (r.degree() >= numEc / 2) {
            GfPoly rLastLast = rLast;
            GfPoly tLastLast = tLast;
            rLast = r;
            tLast = t;
            // A zero divisor means the syndromes cannot be resolved.
            if (rLast.isZero()) {
                throw DecodeException.getInstance();
            }
            r = rLastLast;
            GfPoly q = field.getZero();
            int dltInverse = field.inverse(rLast.coefficient(rLast.degree()));
            while (r.degree() >= rLast.degree() && !r.isZero()) {
                int degreeDiff = r.degree() - rLast.degree();
                int scale = field.multiply(r.coefficient(r.degree()), dltInverse);
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            t = q.multiply(tLast).subtract(tLastLast).negate();
        }
        // Both polynomials are scaled so the locator's constant term becomes 1; a zero constant
        // term cannot be normalised, so decoding fails.
        int sigmaAtZero = t.coefficient(0);
        if (sigmaAtZero == 0) {
            throw DecodeException.getInstance();
        }
        int inverse = field.inverse(sigmaAtZero);
        GfPoly sigma = t.scale(inverse);
        GfPoly omega = r.scale(inverse);
        int numErrors = sigma.degree();
        int[] locations = new int[numErrors];
        int e = 0;
        // Locator roots are found by trying every nonzero field element, and each root's inverse
        // is an error location. Fewer roots than the locator's degree means there are too many
        // errors to correct.
        for (int i = 1; i < field.getSize() && e < numErrors; i++) {
            if (sigma.evaluateAt(i) == 0) {
                locations[e++] = field.inverse(i);
            }
        }
        if (e != numErrors) {
            throw DecodeException.getInstance();
        }
        // Formal derivative: coefficient i of sigma, times i, becomes coefficient i - 1, stored
        // highest degree first. Example: sigma = 1 + a x + b x^2 gives a + 2b x. Math.max keeps
        // the array nonempty when sigma has degree 0.
        int[] derivative = new int[Math.max(1, numErrors)];
        for (int i = 1; i <= numErrors; i++) {
            derivative[numErrors - i] = field.multiply(i, sigma.coefficient(i));
        }
        GfPoly formalDerivative = new GfPoly(field, derivative);
        // Forney: each error value is -omega(X^-1) / sigma'(X^-1). It is subtracted at the index
        // counted back from the last codeword by log(location); a negative index lies outside the
        // array, so decoding fails.
        for (int location : locations) {
            int xiInverse = field.inverse(location);
            int numerator = field.subtract(0, omega.evaluateAt(xiInverse));
            int denominator = field.inverse(formalDerivative.evaluateAt(xiInverse));
            int position = received.length - 1 - field.log(location);
            if (position < 0) {
                throw DecodeException.getInstance();
            }
            received[position] = field.subtract(received[position], field.multiply(numerator, denominator));
        }
        return numErrors;
    }

    /**
     * True for the four named latch codes and for 922, 923, 924 and 928; byteCompaction stops at
     * any of them.
     */
    private static boolean isLatch(int code) {
        return code == Pdf417Encoder.TEXT_LATCH || code == Pdf417Encoder.BYTE_LATCH
            || code == Pdf417Encoder.NUMERIC_LATCH || code == Pdf417Encoder.BYTE_LATCH_6 || code >= 922 && code <= 928
            && code != 925 && code != 926 && code != 927;
    }

    /**
     * The text of the data codewords (after the length codeword).
     */
    static String parseText(int[] codewords) throws DecodeException {
        // Index 0 is the length codeword and bounds every loop below; decoding starts in text
        // compaction at index 1.
        StringBuilder result = new StringBuilder(codewords.length * 2);
        // Byte compaction uses ISO-8859-1 until a 927 codeword selects a charset through
        // CharacterSetEci. The charset never affects text compaction or BYTE_SHIFT.
        Charset charset = StandardCharsets.ISO_8859_1;
        int codeIndex = textCompaction(codewords, 1, result);
        while (codeIndex < codewords[0]) {
            int code = codewords[codeIndex++];
            switch (code) {
                case Pdf417Encoder.TEXT_LATCH:
                    codeIndex = textCompaction(codewords, codeIndex, result);
                    break;
                case Pdf417Encoder.BYTE_LATCH:
                case Pdf417Encoder.BYTE_LATCH_6:
                    codeIndex = byteCompaction(code, codewords, charset, codeIndex, result);
                    break;
                case Pdf417Encoder.BYTE_SHIFT:
                    // The next codeword is appended directly as one char.
                    result.append((char) codewords[codeIndex++]);
                    break;
                case Pdf417Encoder.NUMERIC_LATCH:
                    codeIndex = numericCompaction(codewords, codeIndex, result);
                    break;
                case 927:
                    CharacterSetEci eci = CharacterSetEci.getByValue(codewords[codeIndex++]);
                    // An unknown or unsupported charset leaves the current one in place; the value
                    // codeword is consumed either way.
                    if (eci != null && Charset.isSupported(eci.name())) {
                        charset = Charset.forName(eci.name());
                    }
                    break;
                case 926:
                    // Two value codewords are skipped without output.
                    codeIndex += 2;
                    break;
                case 925:
                    // One value codeword is skipped without output.
                    codeIndex++;
                    break;
                default:
                    // Codes at or above TEXT_LATCH that no case handles make decoding fail. Lower
                    // codes are read as text, with the index stepped back to include this code.
                    if (code >= Pdf417Encoder.TEXT_LATCH) {
                        throw DecodeException.getInstance();
                    }
                    codeIndex = textCompaction(codewords, codeIndex - 1, result);
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Expands the run of text codewords starting at codeIndex into base-30 values and decodes
     * them. Each codeword below TEXT_LATCH gives a high value code / 30 and a low value code % 30;
     * example: 871 gives 29 and 1. Returns the index of the first codeword not consumed.
     */
    private static int textCompaction(int[] codewords, int codeIndex, StringBuilder result) {
        // Each consumed codeword adds at most two values, so the arrays hold every value of the
        // run.
        int[] data = new int[(codewords[0] - codeIndex) * 2 + 2];
        int[] bytes = new int[data.length];
        int index = 0;
        boolean end = false;
        while (codeIndex < codewords[0] && !end) {
            int code = codewords[codeIndex++];
            if (code < Pdf417Encoder.TEXT_LATCH) {
                data[index] = code / 30;
                data[index + 1] = code % 30;
                index += 2;
            } else if (code == Pdf417Encoder.TEXT_LATCH) {
                // Kept as a marker so decodeText returns to alpha mode at this point.
                data[index++] = Pdf417Encoder.TEXT_LATCH;
            } else if (code == Pdf417Encoder.BYTE_SHIFT) {
                data[index] = Pdf417Encoder.BYTE_SHIFT;
                // The shifted byte is stored at the same index in bytes, so it is appended as a
                // raw char in its place in the sequence.
                bytes[index] = codewords[codeIndex++];
                index++;
            } else {
                // Any other code ends the run and is left for the caller.
                codeIndex--;
                end = true;
            }
        }
        decodeText(data, bytes, index, result);
        return codeIndex;
    }

    /**
     * Walks the values through the text sub-modes, starting in alpha. Latches persist; the alpha
     * and punctuation shifts apply to one value and then restore the mode saved in priorToShift.
     * Example: codewords 27 and 30 give values 0, 27, 1, 0, read as "A", a latch to lower, "b",
     * "a", so "Aba".
     */
    private static void decodeText(int[] data, int[] bytes, int length, StringBuilder result) {
        // alphaShift is a case label, so it cannot equal any Pdf417Encoder sub-mode constant used
        // beside it; punctShift is handled by the default branch.
        final int alphaShift = 4;
        final int punctShift = 5;
        int subMode = Pdf417Encoder.SUB_ALPHA;
        int priorToShift = Pdf417Encoder.SUB_ALPHA;
        for (int i = 0; i < length; i++) {
            int value = data[i];
            char ch = 0;
            if (value == Pdf417Encoder.TEXT_LATCH) {
                subMode = Pdf417Encoder.SUB_ALPHA;
                continue;
            }
            if (value == Pdf417Encoder.BYTE_SHIFT) {
                result.append((char) bytes[i]);
                continue;
            }
            switch (subMode) {
                case Pdf417Encoder.SUB_ALPHA:
                case Pdf417Encoder.SUB_LOWER:
                    if (value < 26) {
                        ch = (char) ((subMode == Pdf417Encoder.SUB_ALPHA ? 'A' : 'a') + value);
                    } else if (value == 26) {
                        ch = ' ';
                    } else if (value == 27) {
                        // In alpha, 27 latches to lower; in lower, 27 shifts a single letter to
                        // upper case.
                        if (subMode == Pdf417Encoder.SUB_ALPHA) {
                            subMode = Pdf417Encoder.SUB_LOWER;
                        } else {
                            priorToShift = subMode;
                            subMode = alphaShift;
                        }
                    } else if (value == 28) {
                        subMode = Pdf417Encoder.SUB_MIXED;
                    } else {
                        priorToShift = subMode;
                        subMode = punctShift;
                    }
                    break;
                case Pdf417Encoder.SUB_MIXED:
                    if (value < 25) {
                        ch = Pdf417Encoder.MIXED_CHARS.charAt(value);
                    } else if (value == 25) {
                        subMode = Pdf417Encoder.SUB_PUNCT;
                    } else if (value == 26) {
                        ch = ' ';
                    } else if (value == 27) {
                        subMode = Pdf417Encoder.SUB_LOWER;
                    } else if (value == 28) {
                        subMode = Pdf417Encoder.SUB_ALPHA;
                    } else {
                        priorToShift = subMode;
                        subMode = punctShift;
                    }
                    break;
                case Pdf417Encoder.SUB_PUNCT:
                    if (value < 29) {
                        ch = Pdf417Encoder.PUNCT_CHARS.charAt(value);
                    } else {
                        subMode = Pdf417Encoder.SUB_ALPHA;
                    }
                    break;
                // One capital letter or a space, then back to the saved mode; values 27 to 29
                // yield nothing.
                case alphaShift:
                    subMode = priorToShift;
                    if (value < 26) {
                        ch = (char) ('A' + value);
                    } else if (value == 26) {
                        ch = ' ';
                    }
                    break;
                // Reached in punctShift: one punctuation char, then back to the saved mode; value
                // 29 instead latches to alpha.
                default:
                    subMode = priorToShift;
                    if (value < 29) {
                        ch = Pdf417Encoder.PUNCT_CHARS.charAt(value);
                    } else {
                        subMode = Pdf417Encoder.SUB_ALPHA;
                    }
                    break;
            }
            // ch stays 0 for mode changes, which add no output.
            if (ch != 0) {
                result.append(ch);
            }
        }
    }

    /**
     * Collects codewords up to the next latch (see isLatch) or the length bound. Each full group
     * of 5 base-900 codewords becomes 6 bytes, high byte first, and leftovers become one byte
     * each. Under BYTE_LATCH, a count that is a multiple of 5 has its last group read as 5 single
     * bytes instead. Example: 10 codewords give 6 + 5 = 11 bytes under BYTE_LATCH and 12 under
     * BYTE_LATCH_6.
     */
    private static int byteCompaction(int mode, int[] codewords, Charset charset, int codeIndex,
        StringBuilder result) {
        int start = codeIndex;
        while (codeIndex < codewords[0] && !isLatch(codewords[codeIndex])) {
            codeIndex++;
        }
        int count = codeIndex - start;
        int groups = count / 5;
        int singles = count % 5;
        if (mode == Pdf417Encoder.BYTE_LATCH && singles == 0 && groups > 0) {
            groups--;
            singles = 5;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int index = start;
        for (int g = 0; g < groups; g++) {
            long value = 0;
            for (int i = 0; i < 5; i++) {
                // 900^5 is about 5.9e14, so a group value fits in 48 bits and in a long.
                value = 900 * value + codewords[index++];
            }
            for (int j = 0; j < 6; j++) {
                bytes.write((byte) (value >> (8 * (5 - j))));
            }
        }
        for (int i = 0; i < singles; i++) {
            bytes.write((byte) codewords[index++]);
        }
        result.append(new String(bytes.toByteArray(), charset));
        return codeIndex;
    }

    /**
     * Gathers codewords below TEXT_LATCH in groups of up to 15 and converts each group to decimal.
     * Repeated NUMERIC_LATCH codes are skipped; any other code at or above TEXT_LATCH ends the run
     * and is left for the caller.
     */
    private static int numericCompaction(int[] codewords, int codeIndex, StringBuilder result)
        throws DecodeException {
        int count = 0;
        int[] group = new int[15];
        while (codeIndex < codewords[0]) {
            int code = codewords[codeIndex];
            if (code >= Pdf417Encoder.TEXT_LATCH) {
                if (code != Pdf417Encoder.NUMERIC_LATCH) {
                    break;
                }
                codeIndex++;
                continue;
            }
            codeIndex++;
            group[count++] = code;
            if (count == 15) {
                result.append(base900ToBase10(group, count));
                count = 0;
            }
        }
        if (count > 0) {
            result.append(base900ToBase10(group, count));
        }
        return codeIndex;
    }

    /**
     * Reads the codewords as a base-900 number; BigInteger is needed because 15 codewords reach
     * about 2e44. The decimal form must start with the digit 1, which is dropped. Example: [1,
     * 100] is 900 + 100 = 1000, giving "000".
     */
    private static String base900ToBase10(int[] codewords, int count) throws DecodeException {
        BigInteger value = BigInteger.ZERO;
        BigInteger base = BigInteger.valueOf(900);
        for (int i = 0; i < count; i++) {
            value = value.multiply(base).add(BigInteger.valueOf(codewords[i]));
        }
        String digits = value.toString();
        if (digits.charAt(0) != '1') {
            throw DecodeException.getInstance();
        }
        return digits.substring(1);
    }

    /**
     * The columns of one symbol and their row numbers, adjusted from the row indicators and the neighbours.
     */
    private static final class Detection {
        /**
         * Number of consecutive failed group matches after which a walk away from an indicator
         * stops.
         */
        private static final int ADJUST_ROW_NUMBER_SKIP = 2;

        final DecoderConfig config;
        /**
         * Number of data columns, taken from config.getRowCount().
         */
        final int columnCount;
        /**
         * Indexed 0 to columnCount + 1, with the indicators at the two ends.
         */
        final Column[] columns;
        /**
         * Not final because decode replaces it with the box finally used for scanning.
         */
        Metric box;

        Detection(DecoderConfig config, Metric box) {
            this.config = config;
            this.columnCount = config.getRowCount();
            this.box = box;
            this.columns = new Column[columnCount + 2];
        }

        /**
         * Prunes both indicators against config, then repeats the row-number passes until none are
         * unresolved or the count stops falling. The do-while always runs once; starting from
         * MAX_CODEWORDS means a second pass follows whenever the first leaves between 1 and 927
         * unresolved. Returns the columns, modified in place.
         */
        Column[] resolvedColumns() throws DecodeException {
            adjustIndicator(columns[0]);
            adjustIndicator(columns[columnCount + 1]);
            int unadjusted = MAX_CODEWORDS;
            int previous;
            do {
                previous = unadjusted;
                unadjusted = adjustRowNumbers();
            } while (unadjusted > 0 && unadjusted < previous);
            return columns;
        }

        private void adjustIndicator(Column column) throws DecodeException {
            if (column != null) {
                ((ConfigurableColumn) column).prune(config);
            }
        }

        /**
         * Returns the count left unresolved by the indicator passes; the neighbour pass that
         * follows only helps the next round.
         */
        private int adjustRowNumbers() {
            int unadjusted = adjustByRow();
            if (unadjusted == 0) {
                return 0;
            }
            for (int barcodeColumn = 1; barcodeColumn < columnCount + 1; barcodeColumn++) {
                Segment[] codewords = columns[barcodeColumn].getSegments();
                for (int row = 0; row < codewords.length; row++) {
                    if (codewords[row] != null && !codewords[row].isSlotValid()) {
                        adjustFromNeighbours(barcodeColumn, row, codewords);
                    }
                }
            }
            return unadjusted;
        }

        private int adjustByRow() {
            adjustFromBothIndicators();
            return adjustFromIndicator(true) + adjustFromIndicator(false);
        }

        /**
         * Where both indicators read the same slot on an image row, that slot is given to every
         * data segment on the row. Segments that then fail isSlotValid() are removed from their
         * column.
         */
        private void adjustFromBothIndicators() {
            if (columns[0] == null || columns[columnCount + 1] == null) {
                return;
            }
            Segment[] left = columns[0].getSegments();
            Segment[] right = columns[columnCount + 1].getSegments();
            for (int row = 0; row < left.length; row++) {
                if (left[row] != null && right[row] != null && left[row].getSlot() == right[row].getSlot()) {
                    for (int barcodeColumn = 1; barcodeColumn <= columnCount; barcodeColumn++) {
                        Segment codeword = columns[barcodeColumn].getSegments()[row];
                        if (codeword == null) {
                            continue;
                        }
                        codeword.setSlot(left[row].getSlot());
                        if (!codeword.isSlotValid()) {
                            columns[barcodeColumn].getSegments()[row] = null;
                        }
                    }
                }
            }
        }

        /**
         * For each image row with an indicator segment, walks the data columns away from that
         * indicator. It offers the indicator's slot to each unresolved segment that matchesGroup,
         * and stops after 2 mismatches in a row; a match resets the count. Returns how many
         * visited segments still lack a valid slot.
         */
        private int adjustFromIndicator(boolean fromLeft) {
            Column indicator = columns[fromLeft ? 0 : columnCount + 1];
            if (indicator == null) {
                return 0;
            }
            int unadjusted = 0;
            Segment[] codewords = indicator.getSegments();
            for (int row = 0; row < codewords.length; row++) {
                if (codewords[row] == null) {
                    continue;
                }
                int rowNumber = codewords[row].getSlot();
                int invalidRowCounts = 0;
                for (int barcodeColumn = fromLeft ? 1 : columnCount + 1;
                    (fromLeft ? barcodeColumn < columnCount + 1 : barcodeColumn > 0)
                        && invalidRowCounts < ADJUST_ROW_NUMBER_SKIP;
                    barcodeColumn += fromLeft ? 1 : -1) {
                    Segment codeword = columns[barcodeColumn].getSegments()[row];
                    if (codeword != null) {
                        if (!codeword.isSlotValid()) {
                            if (codeword.matchesGroup(rowNumber)) {
                                codeword.setSlot(rowNumber);
                                invalidRowCounts = 0;
                            } else {
                                invalidRowCounts++;
                            }
                        }
                        if (!codeword.isSlotValid()) {
                            unadjusted++;
                        }
                    }
                }
            }
            return unadjusted;
        }

        /**
         * Gathers up to 14 nearby segments in priority order: same column one row away, neighbours
         * on the same row, neighbours one row away, same column two rows away, then neighbours two
         * rows away. The first with a valid slot and the same group lends its slot. When there is
         * no next column, the previous one stands in for both sides.
         */
        private void adjustFromNeighbours(int barcodeColumn, int row, Segment[] codewords) {
            Segment codeword = codewords[row];
            Segment[] previous = columns[barcodeColumn - 1].getSegments();
            Segment[] next = columns[barcodeColumn + 1] != null ? columns[barcodeColumn + 1].getSegments() : previous;
            Segment[] others = new Segment[14];
            others[2] = previous[row];
            others[3] = next[row];
            if (row > 0) {
                others[0] = codewords[row - 1];
                others[4] = previous[row - 1];
                others[5] = next[row - 1];
            }
            if (row > 1) {
                others[8] = codewords[row - 2];
                others[10] = previous[row - 2];
                others[11] = next[row - 2];
            }
            if (row < codewords.length - 1) {
                others[1] = codewords[row + 1];
                others[6] = previous[row + 1];
                others[7] = next[row + 1];
            }
            if (row < codewords.length - 2) {
                others[9] = codewords[row + 2];
                others[12] = previous[row + 2];
                others[13] = next[row + 2];
            }
            for (Segment other : others) {
                if (other != null && other.isSlotValid() && other.getGroup() == codeword.getGroup()) {
                    codeword.setSlot(other.getSlot());
                    return;
                }
            }
        }
    }
}
