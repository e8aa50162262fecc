/*
 * Builds a Data Matrix ECC 200 symbol as a BitMatrix in five steps. PatternDecoder turns the text
 * into codewords, SymbolInfo picks a symbol size for that codeword count, and Reed-Solomon check
 * codewords are interleaved after the data. Placement then sets each codeword's bits in the data
 * area, and render surrounds each data region with its solid and clock borders and scales the
 * whole symbol into the requested size. The steps pass only plain values to one another, and
 * nothing is kept between calls.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

/**
 * Data Matrix (ECC 200) writer: high-level encodation by {@link PatternDecoder}, Reed-Solomon check words,
 * module placement (ISO/IEC 16022 annex F) and the finder and clock borders of each data region.
 */
public final class DataMatrixWriter implements BarcodeWriter {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        // A null or empty text, a format other than DATA_MATRIX, or a negative size fails with
        // IllegalArgumentException, not WriterException.
        if (contents == null || contents.isEmpty()) {
            throw new IllegalArgumentException();
        }
        if (format != BarcodeFormat.DATA_MATRIX || width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        String codewords = PatternDecoder.encode(contents, CharsetEncoding.DEFAULT, null, null);
        // addErrorCorrection copies exactly getDataCapacity characters, so the codeword string
        // must already be padded to the chosen symbol's capacity.
        SymbolInfo symbol = SymbolInfo.lookup(codewords.length(), CharsetEncoding.DEFAULT, null, null, true);
        String full = addErrorCorrection(codewords, symbol);
        int dataWidth = symbol.getDataWidth();
        int dataHeight = symbol.getDataHeight();
        boolean[][] placed = new Placement(full, dataHeight, dataWidth).place();
        int margin = PatternWriter.getMargin(hints, 0);
        return render(symbol, placed, dataWidth, dataHeight, width, height, margin);
    }

    /**
     * Data codeword d belongs to block d % blockCount, and check word i of block b is stored at
     * dataCapacity + b + i * blockCount. For example, with 2 blocks, codewords 0, 2, 4 and so on
     * form block 0 and codewords 1, 3, 5 form block 1, and the two blocks' check words alternate
     * after the data.
     */
    static String addErrorCorrection(String codewords, SymbolInfo symbol) {
        int dataCapacity = symbol.getDataCapacity();
        int errorCount = symbol.getErrorCodewords();
        int blockCount = symbol.getBlockCount();
        // The field is GF(256) built on x^8+x^5+x^3+x^2+1 (0x12D) with generator base 1, the
        // arithmetic Data Matrix uses.
        ReedSolomonEncoder rs = new ReedSolomonEncoder(0x012D, 256, 1);
        char[] result = new char[dataCapacity + errorCount];
        codewords.getChars(0, dataCapacity, result, 0);
        // Every block uses block 0's check-word count, so this relies on all blocks having the
        // same number of check words.
        int errorsPerBlock = blockCount == 1 ? errorCount : symbol.getBlockErrorCodewords(0);
        for (int block = 0; block < blockCount; block++) {
            int dataLength = blockCount == 1 ? dataCapacity : symbol.getBlockDataCodewords(block);
            int[] data = new int[dataLength];
            // The d < dataCapacity guard stops a block that is shorter than dataLength from
            // reading past the data codewords.
            for (int i = 0, d = block; i < dataLength && d < dataCapacity; i++, d += blockCount) {
                data[i] = codewords.charAt(d);
            }
            int[] ec = rs.encode(data, errorsPerBlock);
            for (int i = 0, e = block; i < errorsPerBlock; i++, e += blockCount) {
                result[dataCapacity + e] = (char) ec[i];
            }
        }
        return new String(result);
    }

    private static BitMatrix render(SymbolInfo symbol, boolean[][] placed, int dataWidth, int dataHeight,
        int width, int height, int margin) {
        int regionWidth = symbol.regionCols;
        int regionHeight = symbol.regionRows;
        int symbolWidth = symbol.getOuterWidth();
        int symbolHeight = symbol.getOuterHeight();
        boolean[][] modules = new boolean[symbolHeight][symbolWidth];
        // my is the output row. Each region adds a clock row before its first data row (dark on
        // even x) and a solid row after its last one. Inside each row, a solid column goes before
        // the region and a clock column after it (dark on even data rows). A single-region 10x10
        // symbol therefore has an 8x8 data area.
        int my = 0;
        for (int y = 0; y < dataHeight; y++) {
            if (y % regionHeight == 0) {
                for (int x = 0; x < symbolWidth; x++) {
                    modules[my][x] = x % 2 == 0;
                }
                my++;
            }
            int mx = 0;
            for (int x = 0; x < dataWidth; x++) {
                if (x % regionWidth == 0) {
                    modules[my][mx++] = true;
                }
                modules[my][mx++] = placed[y][x];
                if (x % regionWidth == regionWidth - 1) {
                    modules[my][mx++] = y % 2 == 0;
                }
            }
            my++;
            if (y % regionHeight == regionHeight - 1) {
                for (int x = 0; x < symbolWidth; x++) {
                    modules[my][x] = true;
                }
                my++;
            }
        }
        int fullWidth = symbolWidth + 2 * margin;
        int fullHeight = symbolHeight + 2 * margin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(height, fullHeight);
        // multiple is the largest whole scale at which symbol plus margin fit both ways. For
        // example, a 10-module symbol with margin 0 in 100 pixels gives 10. A requested size
        // smaller than the symbol is first raised to it, which gives a scale of 1.
        int multiple = Math.min(outputWidth / fullWidth, outputHeight / fullHeight);
        // Centring is done with the symbol width alone, so each side keeps at least margin *
        // multiple pixels of quiet zone.
        int left = (outputWidth - symbolWidth * multiple) / 2;
        int top = (outputHeight - symbolHeight * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int y = 0; y < symbolHeight; y++) {
            for (int x = 0; x < symbolWidth; x++) {
                if (modules[y][x]) {
                    output.setRegion(left + x * multiple, top + y * multiple, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * ECC 200 placement of codeword bits in the data area (ISO/IEC 16022 annex F).
     */
    static final class Placement {
        private final CharSequence codewords;
        private final int numRows;
        private final int numCols;
        /**
         * Holds one byte per data module: -1 while unset, then 0 or 1. hasBit treats anything at
         * or above 0 as already placed.
         */
        private final byte[] bits;

        Placement(CharSequence codewords, int numRows, int numCols) {
            this.codewords = codewords;
            this.numRows = numRows;
            this.numCols = numCols;
            this.bits = new byte[numRows * numCols];
            java.util.Arrays.fill(bits, (byte) -1);
        }

        private boolean hasBit(int col, int row) {
            return bits[row * numCols + col] >= 0;
        }

        private void setBit(int col, int row, boolean bit) {
            bits[row * numCols + col] = (byte) (bit ? 1 : 0);
        }

        /**
         * Sweeps diagonals starting at row 4, column 0. It moves up and right, then down and left,
         * and places one codeword (pos) at each free position. The four corner shapes run only
         * when the sweep reaches the spot that the rows, the columns and numCols modulo 4 or 8
         * call for.
         */
        boolean[][] place() {
            int pos = 0;
            int row = 4;
            int col = 0;
            do {
                if (row == numRows && col == 0) {
                    corner1(pos++);
                }
                if (row == numRows - 2 && col == 0 && numCols % 4 != 0) {
                    corner2(pos++);
                }
                if (row == numRows - 2 && col == 0 && numCols % 8 == 4) {
                    corner3(pos++);
                }
                if (row == numRows + 4 && col == 2 && numCols % 8 == 0) {
                    corner4(pos++);
                }
                do {
                    if (row < numRows && col >= 0 && !hasBit(col, row)) {
                        utah(row, col, pos++);
                    }
                    row -= 2;
                    col += 2;
                } while (row >= 0 && col < numCols);
                row++;
                col += 3;
                do {
                    if (row >= 0 && col < numCols && !hasBit(col, row)) {
                        utah(row, col, pos++);
                    }
                    row += 2;
                    col -= 2;
                } while (row < numRows && col >= 0);
                row += 3;
                col++;
            } while (row < numRows || col < numCols);
            // If no codeword reached the bottom-right module, a fixed pattern sets that module and
            // the one diagonally above-left of it dark. The other two modules stay unset and read
            // as light.
            if (!hasBit(numCols - 1, numRows - 1)) {
                setBit(numCols - 1, numRows - 1, true);
                setBit(numCols - 2, numRows - 2, true);
            }
            boolean[][] result = new boolean[numRows][numCols];
            for (int y = 0; y < numRows; y++) {
                for (int x = 0; x < numCols; x++) {
                    // Modules that no codeword reached (-1) come out light.
                    result[y][x] = bits[y * numCols + x] == 1;
                }
            }
            return result;
        }

        /**
         * Coordinates that run off the top or left edge wrap to the opposite edge and are shifted
         * along it. For example, with numRows 10, a row of -1 becomes 9 and the column moves by 4
         * - (14 % 8) = -2. Bit 1 is the most significant bit (mask 1 << 7 = 128).
         */
        private void module(int row, int col, int pos, int bit) {
            if (row < 0) {
                row += numRows;
                col += 4 - ((numRows + 4) % 8);
            }
            if (col < 0) {
                col += numCols;
                row += 4 - ((numCols + 4) % 8);
            }
            int v = codewords.charAt(pos);
            setBit(col, row, (v & (1 << (8 - bit))) != 0);
        }

        /**
         * Sets the eight bits of one codeword in the standard shape: two modules in the row two
         * above, three in the row above, and three in the current row, ending with bit 8 (the
         * least significant bit) at (row, col).
         */
        private void utah(int row, int col, int pos) {
            module(row - 2, col - 2, pos, 1);
            module(row - 2, col - 1, pos, 2);
            module(row - 1, col - 2, pos, 3);
            module(row - 1, col - 1, pos, 4);
            module(row - 1, col, pos, 5);
            module(row, col - 2, pos, 6);
            module(row, col - 1, pos, 7);
            module(row, col, pos, 8);
        }

        /**
         * The corner shapes split one codeword between the bottom-left and the top-right of the
         * data area, where the standard shape would run off the edges.
         */
        private void corner1(int pos) {
            module(numRows - 1, 0, pos, 1);
            module(numRows - 1, 1, pos, 2);
            module(numRows - 1, 2, pos, 3);
            module(0, numCols - 2, pos, 4);
            module(0, numCols - 1, pos, 5);
            module(1, numCols - 1, pos, 6);
            module(2, numCols - 1, pos, 7);
            module(3, numCols - 1, pos, 8);
        }

        private void corner2(int pos) {
            module(numRows - 3, 0, pos, 1);
            module(numRows - 2, 0, pos, 2);
            module(numRows - 1, 0, pos, 3);
            module(0, numCols - 4, pos, 4);
            module(0, numCols - 3, pos, 5);
            module(0, numCols - 2, pos, 6);
            module(0, numCols - 1, pos, 7);
            module(1, numCols - 1, pos, 8);
        }

        private void corner3(int pos) {
            module(numRows - 3, 0, pos, 1);
            module(numRows - 2, 0, pos, 2);
            module(numRows - 1, 0, pos, 3);
            module(0, numCols - 2, pos, 4);
            module(0, numCols - 1, pos, 5);
            module(1, numCols - 1, pos, 6);
            module(2, numCols - 1, pos, 7);
            module(3, numCols - 1, pos, 8);
        }

        private void corner4(int pos) {
            module(numRows - 1, 0, pos, 1);
            module(numRows - 1, numCols - 1, pos, 2);
            module(0, numCols - 3, pos, 3);
            module(0, numCols - 2, pos, 4);
            module(0, numCols - 1, pos, 5);
            module(1, numCols - 3, pos, 6);
            module(1, numCols - 2, pos, 7);
            module(1, numCols - 1, pos, 8);
        }
    }
}
