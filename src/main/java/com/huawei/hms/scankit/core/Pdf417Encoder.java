/*
 * encode checks the level, turns the message into codeword values held one per char, picks columns
 * and rows, prepends the length descriptor, pads with 900, appends the error correction codewords,
 * and writes every row into a fresh BarcodeMatrix through encodeLowLevel. The setters change only
 * fields that encode reads, so they must be called before it, and getBarcodeMatrix returns the
 * result of the latest encode. BarcodeRow and BarcodeMatrix store one byte per module, which
 * getScaledMatrix expands for rendering.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * PDF417 encoder (ISO/IEC 15438): text, byte and numeric compaction, mod-929 error correction, and the rows of
 * start pattern, left indicator, data, right indicator and stop pattern.
 */
public final class Pdf417Encoder {
    static final int TEXT_LATCH = 900;
    static final int BYTE_LATCH = 901;
    static final int NUMERIC_LATCH = 902;
    static final int BYTE_SHIFT = 913;
    static final int BYTE_LATCH_6 = 924;
    static final int START_PATTERN = 0x1fea8;
    /**
     * Written as 18 modules, or in compact rows as only its lowest bit, a single module.
     */
    static final int STOP_PATTERN = 0x3fa29;

    /**
     * Text sub-modes; encodeText returns the one it ends in so that the next text segment can
     * continue from it.
     */
    static final int SUB_ALPHA = 0;
    static final int SUB_LOWER = 1;
    static final int SUB_MIXED = 2;
    static final int SUB_PUNCT = 3;

    /** Mixed sub-mode values 0-24 (25 = latch punct, 26 = space, 27 = latch lower, 28 = latch alpha). */
    static final String MIXED_CHARS = "0123456789&\r\t,:#-.$/+%*=^";
    /** Punctuation sub-mode values 0-28 (29 = latch alpha). */
    static final String PUNCT_CHARS = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'";

    private boolean compact;
    private Compaction compaction = Compaction.AUTO;
    private Charset encoding = StandardCharsets.ISO_8859_1;
    private int minCols = 1;
    private int maxCols = 30;
    private int minRows = 3;
    private int maxRows = 90;
    private BarcodeMatrix barcodeMatrix;

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setCompaction(Compaction compaction) {
        this.compaction = compaction;
    }

    public void setDimensions(int minCols, int minRows, int maxCols, int maxRows) {
        this.minCols = minCols;
        this.minRows = minRows;
        this.maxCols = maxCols;
        this.maxRows = maxRows;
    }

    public void setEncoding(Charset encoding) {
        this.encoding = encoding;
    }

    public BarcodeMatrix getBarcodeMatrix() {
        return barcodeMatrix;
    }

    public void encode(String msg, int errorCorrectionLevel) throws WriterException {
        if (errorCorrectionLevel < 0 || errorCorrectionLevel > 8) {
            throw new WriterException("");
        }
        // Level L gives 2^(L+1) error correction codewords, e.g. 8 at level 2 and 512 at level 8.
        int ecCount = 1 << (errorCorrectionLevel + 1);
        String highLevel = encodeHighLevel(msg);
        int sourceCodewords = highLevel.length();
        int[] dimension = determineDimensions(sourceCodewords, ecCount);
        int cols = dimension[0];
        int rows = dimension[1];
        // Padding fills the grid cells left after data, error correction and the length
        // descriptor; e.g. 10 source codewords with 8 error correction codewords fit 2 columns by
        // 10 rows, leaving 20 - 8 - 10 - 1 = 1 pad codeword.
        int pad = Math.max(0, cols * rows - ecCount - sourceCodewords - 1);
        if (sourceCodewords + ecCount + 1 > 929) {
            throw new WriterException("");
        }
        int n = sourceCodewords + pad + 1;
        StringBuilder sb = new StringBuilder(n);
        // The length descriptor counts itself, the data and the padding but not the error
        // correction; 12 in the example above.
        sb.append((char) n);
        sb.append(highLevel);
        for (int i = 0; i < pad; i++) {
            sb.append((char) TEXT_LATCH);
        }
        String data = sb.toString();
        // Error correction covers the descriptor, data and padding, after which full holds exactly
        // cols * rows codewords.
        String full = data + errorCorrection(data, ecCount);
        barcodeMatrix = new BarcodeMatrix(rows, cols, compact);
        encodeLowLevel(full, cols, rows, errorCorrectionLevel);
    }

    /**
     * Rows needed for m data, 1 descriptor and k error correction codewords in c columns, rounded
     * up: a total of 19 in 2 columns gives 10, and a total of 20 gives 11 and then drops to 10
     * because 20 divides evenly.
     */
    private static int calculateNumberOfRows(int m, int k, int c) {
        int r = (m + 1 + k) / c + 1;
        if (c * r >= m + 1 + k + c) {
            r--;
        }
        return r;
    }

    private int[] determineDimensions(int sourceCodewords, int ecCount) throws WriterException {
        float ratio = 0.0f;
        int[] dimension = null;
        // More columns need fewer rows, so once rows fall below minRows no wider layout can
        // qualify and the loop stops; layouts taller than maxRows are skipped.
        for (int cols = minCols; cols <= maxCols; cols++) {
            int rows = calculateNumberOfRows(sourceCodewords, ecCount, cols);
            if (rows < minRows) {
                break;
            }
            if (rows > maxRows) {
                continue;
            }
            // Approximate width-to-height ratio with 17 modules per column plus 69 fixed and rows
            // two units tall, weighted by 0.357; 2 columns by 10 rows gives about 1.84. The layout
            // closest to 3 wins, and on a tie the later, wider one replaces it.
            float newRatio = (17 * cols + 69) * 0.357f / (rows * 2.0f);
            if (dimension != null && Math.abs(newRatio - 3.0f) > Math.abs(ratio - 3.0f)) {
                continue;
            }
            ratio = newRatio;
            dimension = new int[] {cols, rows};
        }
        // If no layout was found, the minimum grid is used when even minCols needs fewer than
        // minRows rows; otherwise every layout needed more than maxRows rows and encoding fails.
        if (dimension == null) {
            int rows = calculateNumberOfRows(sourceCodewords, ecCount, minCols);
            if (rows < minRows) {
                dimension = new int[] {minCols, minRows};
            }
        }
        if (dimension == null) {
            throw new WriterException("");
        }
        return dimension;
    }

    /**
     * The generator coefficients g(x) = (x - 3)(x - 3^2)...(x - 3^k) mod 929, lowest degree first.
     */
    static int[] generatorCoefficients(int k) {
        int[] g = {1};
        int root = 1;
        // Multiplies by (x - 3^i) one factor at a time, writing -root as 929 - root; k = 2 gives
        // x^2 + 917x + 27, that is x^2 - 12x + 27 mod 929. The final copy drops the leading 1.
        for (int i = 1; i <= k; i++) {
            root = root * 3 % 929;
            int[] next = new int[g.length + 1];
            for (int j = 0; j < g.length; j++) {
                next[j + 1] = (next[j + 1] + g[j]) % 929;
                next[j] = (next[j] + (929 - root) * g[j]) % 929;
            }
            g = next;
        }
        return Arrays.copyOf(g, k);
    }

    static String errorCorrection(CharSequence data, int k) {
        int[] coefficients = generatorCoefficients(k);
        int[] e = new int[k];
        // Shift-register division: after each data codeword, e holds the remainder of data * x^k
        // divided by g, and adding 929 before reducing keeps every coefficient in 0..928.
        for (int i = 0; i < data.length(); i++) {
            int t1 = (data.charAt(i) + e[k - 1]) % 929;
            for (int j = k - 1; j >= 1; j--) {
                int t2 = t1 * coefficients[j] % 929;
                e[j] = (e[j - 1] + 929 - t2) % 929;
            }
            e[0] = (929 - t1 * coefficients[0] % 929) % 929;
        }
        StringBuilder sb = new StringBuilder(k);
        // The remainder is emitted negated, with 0 kept as 0, highest degree first, so that the
        // data followed by these k codewords is a multiple of g.
        for (int j = k - 1; j >= 0; j--) {
            sb.append((char) (e[j] == 0 ? 0 : 929 - e[j]));
        }
        return sb.toString();
    }

    private void encodeLowLevel(String codewords, int cols, int rows, int ecLevel) {
        int idx = 0;
        for (int y = 0; y < rows; y++) {
            // Rows cycle through clusters 0, 3 and 6 (tables 0-2), and each group of three rows
            // shares the base 30 * (y / 3) for its indicators.
            int cluster = y % 3;
            barcodeMatrix.startRow();
            BarcodeRow row = barcodeMatrix.getCurrentRow();
            encodeChar(START_PATTERN, 17, row);
            int base = 30 * (y / 3);
            int left;
            int right;
            // Indicators spread three values across the clusters: (rows - 1) / 3, ecLevel * 3 +
            // (rows - 1) % 3, and cols - 1. E.g. with 10 rows, 2 columns and level 2, row 4 is
            // cluster 1 with base 30, so left is 36 and right is 33.
            if (cluster == 0) {
                left = base + (rows - 1) / 3;
                right = base + cols - 1;
            } else if (cluster == 1) {
                left = base + ecLevel * 3 + (rows - 1) % 3;
                right = base + (rows - 1) / 3;
            } else {
                left = base + cols - 1;
                right = base + ecLevel * 3 + (rows - 1) % 3;
            }
            encodeChar(Pdf417Codewords.PATTERNS[cluster][left], 17, row);
            for (int x = 0; x < cols; x++) {
                // Data codewords are consumed in order across each row, so codewords must hold
                // rows * cols values.
                encodeChar(Pdf417Codewords.PATTERNS[cluster][codewords.charAt(idx++)], 17, row);
            }
            if (compact) {
                encodeChar(STOP_PATTERN, 1, row);
            } else {
                encodeChar(Pdf417Codewords.PATTERNS[cluster][right], 17, row);
                encodeChar(STOP_PATTERN, 18, row);
            }
        }
    }

    /**
     * Reads len bits from the highest down and hands each run of equal bits to addBar; e.g. bits
     * 11100 with len 5 become a 3-module bar and then a 2-module space.
     */
    private static void encodeChar(int pattern, int len, BarcodeRow row) {
        int map = 1 << (len - 1);
        boolean last = (pattern & map) != 0;
        int width = 0;
        for (int i = 0; i < len; i++) {
            boolean black = (pattern & map) != 0;
            if (last == black) {
                width++;
            } else {
                row.addBar(last, width);
                last = black;
                width = 1;
            }
            map >>= 1;
        }
        row.addBar(last, width);
    }

    private String encodeHighLevel(String msg) {
        StringBuilder sb = new StringBuilder(msg.length());
        int len = msg.length();
        // Forced text starts in alpha with no latch, forced byte relies on encodeBinary to add its
        // own latch, and forced numeric needs the explicit 902.
        if (compaction == Compaction.TEXT) {
            encodeText(msg, 0, len, sb, SUB_ALPHA);
        } else if (compaction == Compaction.BYTE) {
            byte[] bytes = msg.getBytes(encoding);
            encodeBinary(bytes, 0, bytes.length, false, sb);
        } else if (compaction == Compaction.NUMERIC) {
            sb.append((char) NUMERIC_LATCH);
            encodeNumeric(msg, 0, len, sb);
        } else {
            int p = 0;
            int subMode = SUB_ALPHA;
            boolean text = true;
            while (p < len) {
                int n = consecutiveDigits(msg, p);
                // A run of 13 or more digits goes to numeric compaction; after that, later text
                // must latch back with 900.
                if (n >= 13) {
                    sb.append((char) NUMERIC_LATCH);
                    text = false;
                    subMode = SUB_ALPHA;
                    encodeNumeric(msg, p, n, sb);
                    p += n;
                    continue;
                }
                int t = consecutiveText(msg, p);
                // Text compaction takes runs of 5 or more text characters, or a message that is
                // entirely one short digit run (n == len holds only when p is 0).
                if (t >= 5 || n == len) {
                    if (!text) {
                        sb.append((char) TEXT_LATCH);
                        text = true;
                        subMode = SUB_ALPHA;
                    }
                    subMode = encodeText(msg, p, t, sb, subMode);
                    p += t;
                    continue;
                }
                // At least one character is taken so the loop always advances; the byte count
                // depends on the charset and can differ from b.
                int b = Math.max(1, consecutiveBinary(msg, p));
                byte[] bytes = msg.substring(p, p + b).getBytes(encoding);
                // A single byte while in text goes with a 913 shift so text mode survives;
                // otherwise the byte latch leaves text mode and the sub-mode resets to alpha.
                if (bytes.length == 1 && text) {
                    encodeBinary(bytes, 0, 1, true, sb);
                } else {
                    encodeBinary(bytes, 0, bytes.length, false, sb);
                    text = false;
                    subMode = SUB_ALPHA;
                }
                p += b;
            }
        }
        return sb.toString();
    }

    private static boolean isText(char ch) {
        return ch == '\t' || ch == '\n' || ch == '\r' || (ch >= 32 && ch <= 126);
    }

    private static int consecutiveDigits(String msg, int start) {
        int count = 0;
        // Character.isDigit also accepts non-ASCII digits, so the < 128 check keeps only '0'-'9'.
        while (start + count < msg.length() && Character.isDigit(msg.charAt(start + count))
            && msg.charAt(start + count) < 128) {
            count++;
        }
        return count;
    }

    /**
     * Digit runs shorter than 13 stay inside a text run; the run ends before 13 or more digits or
     * at the first non-text character.
     */
    private static int consecutiveText(String msg, int start) {
        int idx = start;
        while (idx < msg.length()) {
            int digits = consecutiveDigits(msg, idx);
            if (digits >= 13) {
                return idx - start;
            }
            if (digits > 0) {
                idx += digits;
                continue;
            }
            if (!isText(msg.charAt(idx))) {
                break;
            }
            idx++;
        }
        return idx - start;
    }

    /**
     * Ends where 13 or more digits or 5 text characters in a row begin, leaving those to numeric
     * or text compaction.
     */
    private static int consecutiveBinary(String msg, int start) {
        int idx = start;
        while (idx < msg.length()) {
            if (consecutiveDigits(msg, idx) >= 13) {
                return idx - start;
            }
            int text = 0;
            while (text < 5 && idx + text < msg.length() && isText(msg.charAt(idx + text))) {
                text++;
            }
            if (text >= 5) {
                return idx - start;
            }
            idx++;
        }
        return idx - start;
    }

    private static boolean isUpper(char ch) {
        return ch == ' ' || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isLower(char ch) {
        return ch == ' ' || (ch >= 'a' && ch <= 'z');
    }

    /**
     * First collects sub-mode values 0-29 in tmp, switching sub-mode as needed, then packs each
     * pair as 30 * first + second; e.g. "AB" gives values 0 and 1, and so codeword 1.
     */
    private static int encodeText(String msg, int start, int count, StringBuilder sb, int initialSubMode) {
        StringBuilder tmp = new StringBuilder(count);
        int subMode = initialSubMode;
        int idx = 0;
        while (idx < count) {
            char ch = msg.charAt(start + idx);
            int mixed = MIXED_CHARS.indexOf(ch);
            int punct = PUNCT_CHARS.indexOf(ch);
            if (subMode == SUB_ALPHA) {
                if (isUpper(ch)) {
                    tmp.append((char) (ch == ' ' ? 26 : ch - 'A'));
                } else if (isLower(ch)) {
                    subMode = SUB_LOWER;
                    tmp.append((char) 27);
                    // A latch sets the new sub-mode, and continue reads the same character again
                    // in it without advancing idx.
                    continue;
                } else if (mixed >= 0) {
                    subMode = SUB_MIXED;
                    tmp.append((char) 28);
                    continue;
                } else {
                    // A single punctuation character goes as shift 29 plus its value, keeping the
                    // current sub-mode.
                    tmp.append((char) 29).append((char) punct);
                }
            } else if (subMode == SUB_LOWER) {
                if (isLower(ch)) {
                    tmp.append((char) (ch == ' ' ? 26 : ch - 'a'));
                } else if (isUpper(ch)) {
                    // Value 27 here shifts one upper-case letter while the sub-mode stays lower.
                    tmp.append((char) 27).append((char) (ch - 'A'));
                } else if (mixed >= 0) {
                    subMode = SUB_MIXED;
                    tmp.append((char) 28);
                    continue;
                } else {
                    tmp.append((char) 29).append((char) punct);
                }
            } else if (subMode == SUB_MIXED) {
                if (mixed >= 0) {
                    tmp.append((char) mixed);
                } else if (ch == ' ') {
                    tmp.append((char) 26);
                } else if (isUpper(ch)) {
                    subMode = SUB_ALPHA;
                    tmp.append((char) 28);
                    continue;
                } else if (isLower(ch)) {
                    subMode = SUB_LOWER;
                    tmp.append((char) 27);
                    continue;
                } else if (idx + 1 < count && PUNCT_CHARS.indexOf(msg.charAt(start + idx + 1)) >= 0) {
                    subMode = SUB_PUNCT;
                    tmp.append((char) 25);
                    continue;
                } else {
                    tmp.append((char) 29).append((char) punct);
                }
            } else {
                if (punct >= 0) {
                    tmp.append((char) punct);
                } else {
                    subMode = SUB_ALPHA;
                    tmp.append((char) 29);
                    continue;
                }
            }
            idx++;
        }
        int h = 0;
        int len = tmp.length();
        for (int i = 0; i < len; i++) {
            if (i % 2 != 0) {
                h = h * 30 + tmp.charAt(i);
                sb.append((char) h);
            } else {
                h = tmp.charAt(i);
            }
        }
        // An odd count is filled out with 29; e.g. "ABC" gives codewords 1 and 2 * 30 + 29 = 89.
        if (len % 2 != 0) {
            sb.append((char) (h * 30 + 29));
        }
        return subMode;
    }

    private static void encodeBinary(byte[] bytes, int start, int count, boolean shift, StringBuilder sb) {
        if (count == 1 && shift) {
            sb.append((char) BYTE_SHIFT);
        } else {
            // 924 marks a byte count divisible by 6, and 901 any other count.
            sb.append((char) (count % 6 == 0 ? BYTE_LATCH_6 : BYTE_LATCH));
        }
        int idx = start;
        if (count >= 6) {
            char[] chars = new char[5];
            // Each full group of 6 bytes is read as a 48-bit number and written as 5 base-900
            // codewords, most significant first; bytes 0,0,0,0,0,1 give 0,0,0,0,1. Bytes left over
            // after the groups take one codeword each, equal to the byte value.
            while (start + count - idx >= 6) {
                long t = 0;
                for (int i = 0; i < 6; i++) {
                    t = (t << 8) + (bytes[idx + i] & 0xff);
                }
                for (int i = 0; i < 5; i++) {
                    chars[i] = (char) (t % 900);
                    t /= 900;
                }
                for (int i = 4; i >= 0; i--) {
                    sb.append(chars[i]);
                }
                idx += 6;
            }
        }
        for (int i = idx; i < start + count; i++) {
            sb.append((char) (bytes[i] & 0xff));
        }
    }

    private static void encodeNumeric(String msg, int start, int count, StringBuilder sb) {
        int idx = 0;
        BigInteger num900 = BigInteger.valueOf(900);
        while (idx < count) {
            int len = Math.min(44, count - idx);
            // Groups of up to 44 digits are prefixed with 1 so that leading zeros survive, then
            // written in base 900 most significant first; "123" becomes 1123, which gives 1 and
            // 223.
            BigInteger value = new BigInteger("1" + msg.substring(start + idx, start + idx + len));
            StringBuilder tmp = new StringBuilder();
            do {
                tmp.append((char) value.mod(num900).intValue());
                value = value.divide(num900);
            } while (!value.equals(BigInteger.ZERO));
            for (int i = tmp.length() - 1; i >= 0; i--) {
                sb.append(tmp.charAt(i));
            }
            idx += len;
        }
    }

    /**
     * One row of modules.
     */
    static final class BarcodeRow {
        /**
         * One byte per module, 1 for a bar; addBar fills from currentLocation onward and never
         * rewinds.
         */
        private final byte[] row;
        private int currentLocation;

        BarcodeRow(int width) {
            row = new byte[width];
        }

        void addBar(boolean black, int width) {
            for (int i = 0; i < width; i++) {
                row[currentLocation++] = (byte) (black ? 1 : 0);
            }
        }

        /**
         * Repeats each module scale times; [1, 0] at scale 2 gives [1, 1, 0, 0].
         */
        byte[] getScaledRow(int scale) {
            byte[] output = new byte[row.length * scale];
            for (int i = 0; i < output.length; i++) {
                output[i] = row[i / scale];
            }
            return output;
        }
    }

    /**
     * The rows of a symbol.
     */
    public static final class BarcodeMatrix {
        private final BarcodeRow[] matrix;
        /**
         * Starts at -1 so that the first startRow selects row 0; startRow must come before
         * getCurrentRow.
         */
        private int currentRow = -1;
        private final int height;
        private final int width;

        BarcodeMatrix(int height, int cols, boolean compact) {
            matrix = new BarcodeRow[height];
            // Start, left indicator, data and right indicator take 17 modules each and the stop
            // 18, giving (cols + 4) * 17 + 1; compact rows drop the right indicator and use a
            // 1-module stop, giving (cols + 2) * 17 + 1.
            width = compact ? (cols + 2) * 17 + 1 : (cols + 4) * 17 + 1;
            for (int i = 0; i < height; i++) {
                matrix[i] = new BarcodeRow(width);
            }
            this.height = height;
        }

        void startRow() {
            currentRow++;
        }

        BarcodeRow getCurrentRow() {
            return matrix[currentRow];
        }

        /**
         * The modules (1 = bar), each row repeated yScale times and each module xScale times; the last row first.
         */
        public byte[][] getScaledMatrix(int xScale, int yScale) {
            byte[][] out = new byte[height * yScale][];
            int yMax = height * yScale;
            for (int i = 0; i < yMax; i++) {
                // Row i / yScale goes to the mirrored index, so with 2 rows and yScale 2, out
                // holds row 1, row 1, row 0, row 0.
                out[yMax - i - 1] = matrix[i / yScale].getScaledRow(xScale);
            }
            return out;
        }
    }
}
