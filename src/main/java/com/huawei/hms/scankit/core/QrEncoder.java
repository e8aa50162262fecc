/*
 * Builds a QR Code symbol from text. It picks numeric, alphanumeric or byte mode, packs the data
 * into bits and finds the smallest version that fits at the given level. It then pads to capacity,
 * splits the codewords into Reed-Solomon blocks and interleaves them. Finally it lays out a matrix
 * for each of the eight masks and keeps the one with the lowest summed penalty.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * QR Code encoder (ISO/IEC 18004): mode choice, version fit, error-correction blocks, module placement and mask choice.
 */
final class QrEncoder {
    private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    private QrEncoder() {
    }

    /**
     * Numeric wins over alphanumeric, which wins over byte; an empty string leaves both flags
     * false and so falls to BYTE.
     */
    private static Mode chooseMode(String content) {
        boolean numeric = !content.isEmpty();
        boolean alphanumeric = !content.isEmpty();
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c < '0' || c > '9') {
                numeric = false;
            }
            if (ALPHANUMERIC.indexOf(c) < 0) {
                alphanumeric = false;
            }
        }
        return numeric ? Mode.NUMERIC : alphanumeric ? Mode.ALPHANUMERIC : Mode.BYTE;
    }

    private static void appendData(String content, Mode mode, byte[] bytes, BitArray bits) {
        if (mode == Mode.NUMERIC) {
            // Digits go in groups of three, and len*3+1 gives 10, 7 or 4 bits for a group of 3, 2
            // or 1; "12345" becomes 123 in 10 bits, then 45 in 7 bits.
            for (int i = 0; i < content.length(); i += 3) {
                int len = Math.min(3, content.length() - i);
                bits.appendBits(Integer.parseInt(content.substring(i, i + len)), len * 3 + 1);
            }
        } else if (mode == Mode.ALPHANUMERIC) {
            for (int i = 0; i < content.length(); i += 2) {
                int first = ALPHANUMERIC.indexOf(content.charAt(i));
                if (i + 1 < content.length()) {
                    // A pair is packed as first*45+second in 11 bits, e.g. "AC" is 10*45+12 = 462;
                    // a lone last character takes 6 bits.
                    bits.appendBits(first * 45 + ALPHANUMERIC.indexOf(content.charAt(i + 1)), 11);
                } else {
                    bits.appendBits(first, 6);
                }
            }
        } else {
            for (byte b : bytes) {
                bits.appendBits(b & 0xFF, 8);
            }
        }
    }

    static QRCode encode(String content, ErrorCorrectionLevel ecLevel, String charsetName) throws WriterException {
        // A named charset is used as given, and Charset.forName throws on an unknown name.
        // Otherwise ISO-8859-1 is used unless it cannot encode the text, in which case UTF-8 is
        // used.
        Charset charset = StandardCharsets.ISO_8859_1;
        if (charsetName != null && !charsetName.isEmpty()) {
            charset = Charset.forName(charsetName);
        } else if (!charset.newEncoder().canEncode(content)) {
            charset = StandardCharsets.UTF_8;
        }
        Mode mode = chooseMode(content);
        byte[] bytes = content.getBytes(charset);
        // In byte mode the count is in bytes, so a character taking two UTF-8 bytes counts twice;
        // other modes count characters.
        int count = mode == Mode.BYTE ? bytes.length : content.length();
        BitArray data = new BitArray();
        appendData(content, mode, bytes, data);
        Version version = null;
        // The first version from 1 upward is taken whose count field can hold count and whose data
        // capacity holds the 4-bit mode, the count field and the data. The count field width
        // depends on the version, so it is recomputed for each candidate; if none fits through 40,
        // WriterException is thrown.
        for (int v = 1; v <= 40; v++) {
            Version candidate = Version.getVersionForNumber(v);
            int needed = 4 + mode.getCharacterCountBits(candidate) + data.getSize();
            if (count < (1 << mode.getCharacterCountBits(candidate))
                && needed <= candidate.getDataCodewords(ecLevel) * 8) {
                version = candidate;
                break;
            }
        }
        if (version == null) {
            throw new WriterException("");
        }
        int capacity = version.getDataCodewords(ecLevel) * 8;
        BitArray bits = new BitArray();
        bits.appendBits(mode.getBits(), 4);
        bits.appendBits(count, mode.getCharacterCountBits(version));
        bits.appendBitArray(data);
        // The terminator is up to four zero bits but never past capacity. Capacity is a multiple
        // of 8 and the size never exceeds it, so the byte alignment that follows cannot overflow
        // either.
        bits.appendBits(0, Math.min(4, capacity - bits.getSize()));
        if ((bits.getSize() & 7) != 0) {
            bits.appendBits(0, 8 - (bits.getSize() & 7));
        }
        // XOR with 0xEC^0x11 toggles pad between 0xEC and 0x11, so filler bytes alternate,
        // starting with 0xEC.
        for (int pad = 0xEC; bits.getSize() < capacity; pad ^= 0xEC ^ 0x11) {
            bits.appendBits(pad, 8);
        }
        int[] codewords = interleave(bits, version, ecLevel);
        ByteMatrix best = null;
        int bestPenalty = Integer.MAX_VALUE;
        int bestMask = 0;
        for (int mask = 0; mask < 8; mask++) {
            ByteMatrix matrix = buildMatrix(codewords, ecLevel, version, mask);
            int penalty = MaskPenalty.computePenalty(matrix) + MaskPenalty.countBlockPenalty(matrix)
                + MaskPenalty.countFinderPatternPenalty(matrix) + MaskPenalty.countBalancePenalty(matrix);
            // Strict less-than keeps the lowest-numbered mask among equal penalties.
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                best = matrix;
                bestMask = mask;
            }
        }
        QRCode qrCode = new QRCode();
        qrCode.setECLevel(ecLevel);
        qrCode.setMode(mode);
        qrCode.setVersion(version);
        qrCode.setMaskPattern(bestMask);
        qrCode.setMatrix(best);
        return qrCode;
    }

    private static int[] interleave(BitArray bits, Version version, ErrorCorrectionLevel ecLevel) {
        int numBlocks = version.getNumBlocks(ecLevel);
        int ecPerBlock = version.getECCodewordsPerBlock(ecLevel);
        int dataTotal = version.getDataCodewords(ecLevel);
        // Blocks share the data codewords as evenly as possible, with the last numLong blocks
        // taking one extra: 34 codewords in 4 blocks gives lengths 8, 8, 9, 9.
        int shortLen = dataTotal / numBlocks;
        int numLong = dataTotal % numBlocks;
        byte[] dataBytes = new byte[dataTotal];
        bits.toBytes(0, dataBytes, 0, dataTotal);
        int[][] blocks = new int[numBlocks][];
        int[][] ecBlocks = new int[numBlocks][];
        ReedSolomonEncoder rs = new ReedSolomonEncoder(0x011D, 256, 0);
        for (int b = 0, offset = 0; b < numBlocks; b++) {
            int len = shortLen + (b >= numBlocks - numLong ? 1 : 0);
            blocks[b] = new int[len];
            for (int i = 0; i < len; i++) {
                blocks[b][i] = dataBytes[offset + i] & 0xFF;
            }
            offset += len;
            ecBlocks[b] = rs.encode(blocks[b], ecPerBlock);
        }
        int[] result = new int[version.getTotalCodewords()];
        int pos = 0;
        // Data is read column by column across blocks. The loop runs to shortLen inclusive so the
        // extra last codeword of the long blocks is included, and shorter blocks are skipped in
        // that column.
        for (int i = 0; i <= shortLen; i++) {
            for (int b = 0; b < numBlocks; b++) {
                if (i < blocks[b].length) {
                    result[pos++] = blocks[b][i];
                }
            }
        }
        for (int i = 0; i < ecPerBlock; i++) {
            for (int b = 0; b < numBlocks; b++) {
                result[pos++] = ecBlocks[b][i];
            }
        }
        return result;
    }

    /**
     * Returns the remainder, over GF(2), of value shifted left by the degree of poly (msb) and
     * divided by poly. With 0x537 (degree 10) a 5-bit format value gets a 10-bit check; with
     * 0x1F25 (degree 12) a 6-bit version gets a 12-bit check.
     */
    private static int bchCode(int value, int poly) {
        int msb = 31 - Integer.numberOfLeadingZeros(poly);
        value <<= msb;
        while (31 - Integer.numberOfLeadingZeros(value) >= msb) {
            value ^= poly << (31 - Integer.numberOfLeadingZeros(value) - msb);
        }
        return value;
    }

    /**
     * Draws a finder pattern centred at (cx, cy) with its light separator. Chebyshev distances 0,
     * 1 and 3 are dark and 2 and 4 are light; modules outside the matrix are skipped.
     */
    private static void finder(ByteMatrix m, int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                if (x >= 0 && y >= 0 && x < m.getWidth() && y < m.getHeight()) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    m.set(x, y, dist != 2 && dist != 4 ? 1 : 0);
                }
            }
        }
    }

    static ByteMatrix buildMatrix(int[] codewords, ErrorCorrectionLevel ecLevel, Version version, int mask) {
        int size = version.getDimensionForVersion();
        ByteMatrix m = new ByteMatrix(size, size);
        // -1 marks unassigned modules, and data placement fills only those, so every function
        // pattern must be drawn first.
        m.fill((byte) -1);
        for (int i = 0; i < size; i++) {
            m.set(6, i, i % 2 == 0 ? 1 : 0);
            m.set(i, 6, i % 2 == 0 ? 1 : 0);
        }
        finder(m, 3, 3);
        finder(m, size - 4, 3);
        finder(m, 3, size - 4);
        int[] centers = version.getAlignmentPatternCenters();
        for (int i = 0; i < centers.length; i++) {
            for (int j = 0; j < centers.length; j++) {
                if ((i == 0 && j == 0) || (i == 0 && j == centers.length - 1) || (i == centers.length - 1 && j == 0)) {
                    continue;
                }
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        m.set(centers[i] + dx, centers[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1 ? 1 : 0);
                    }
                }
            }
        }
        int formatData = (ecLevel.getBits() << 3) | mask;
        // Format information is two level bits plus three mask bits, followed by the 10-bit BCH
        // check and XORed with 0x5412, giving 15 bits that are placed twice.
        int format = ((formatData << 10) | bchCode(formatData, 0x537)) ^ 0x5412;
        // The first copy wraps the top-left finder: bits 0-5 go down column 8, bits 6 and 7 sit at
        // rows 7 and 8 past the timing row, bit 8 is at (7, 8), and bits 9-14 run leftward along
        // row 8.
        for (int i = 0; i <= 5; i++) {
            m.set(8, i, (format >> i) & 1);
        }
        m.set(8, 7, (format >> 6) & 1);
        m.set(8, 8, (format >> 7) & 1);
        m.set(7, 8, (format >> 8) & 1);
        for (int i = 9; i < 15; i++) {
            m.set(14 - i, 8, (format >> i) & 1);
        }
        // In the second copy, bits 0-7 run along row 8 from the right edge, and bits 8-14 run down
        // column 8 over the last seven rows, with a fixed dark module at (8, size - 8).
        for (int i = 0; i < 8; i++) {
            m.set(size - 1 - i, 8, (format >> i) & 1);
        }
        for (int i = 8; i < 15; i++) {
            m.set(8, size - 15 + i, (format >> i) & 1);
        }
        m.set(8, size - 8, 1);
        // From version 7, the 18 version bits go into two mirrored 3x6 blocks, (a, b) and (b, a),
        // beside the top-right and bottom-left finders.
        if (version.getVersionNumber() >= 7) {
            int v = version.getVersionNumber();
            int info = (v << 12) | bchCode(v, 0x1F25);
            for (int i = 0; i < 18; i++) {
                int bit = (info >> i) & 1;
                int a = size - 11 + i % 3;
                int b = i / 3;
                m.set(a, b, bit);
                m.set(b, a, bit);
            }
        }
        int bitIndex = 0;
        int totalBits = codewords.length * 8;
        // Data zigzags in two-column strips from the right, and column 6 holds the timing line, so
        // right jumps to 5 there. The direction test keeps the alternation across that jump: for
        // size 21, strip 20 goes up, 18 down, 8 up, 5 down, 3 up and 1 down.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (m.get(x, y) != -1) {
                        continue;
                    }
                    boolean bit = false;
                    // Bits are taken most significant first from each codeword; once they run out,
                    // the remaining free modules get 0 before masking.
                    if (bitIndex < totalBits) {
                        bit = ((codewords[bitIndex >>> 3] >>> (7 - (bitIndex & 7))) & 1) != 0;
                        bitIndex++;
                    }
                    if (MaskPenalty.isMaskBitSet(mask, x, y)) {
                        bit = !bit;
                    }
                    m.set(x, y, bit ? 1 : 0);
                }
            }
        }
        return m;
    }
}
