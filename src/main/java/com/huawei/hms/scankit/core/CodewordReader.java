/*
 * Turns a sampled square-grid barcode symbol into its raw codeword bytes. The constructor checks
 * the height, looks up a VersionInfo from the grid's dimensions, and copies the data regions into
 * one contiguous matrix without the border modules that separate them. readCodewords then walks
 * that matrix in a diagonal zigzag and hands each anchor position to readModuleByte or to one of
 * four corner readers, all of which fetch modules through readModule. readModule marks every
 * module it touches in a second matrix, and the walk uses those marks to skip anchors already
 * consumed; the marks are never cleared between calls.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;
import com.huawei.hms.scankit.aiscan.common.DecodeException;

final class CodewordReader {

    /**
     * Looked up from the full symbol's dimensions; it supplies the region sizes and the expected
     * codeword count.
     */
    private final VersionInfo version;
    /**
     * Data modules only: the symbol with the region borders stripped, filled once by the
     * constructor.
     */
    private final BitMatrix matrix;
    /**
     * Visited mask the same size as matrix; readModule sets a bit for every module it reads, and
     * the diagonal sweeps check it so no codeword is read twice.
     */
    private final BitMatrix transposedMatrix;

    CodewordReader(BitMatrix matrix) throws DecodeException {
        int dimension = matrix.getHeight();

        // Rejects heights below 8, above 144 or odd before any version lookup.
        if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
            throw DecodeException.create();
        }

        // Must run before extractDataRegion, which reads the region sizes from version.
        version = parseVersion(matrix);
        this.matrix = extractDataRegion(matrix);
        // Sized from the stripped matrix rather than the input, because readModule indexes both
        // matrices with the same coordinates.
        transposedMatrix = new BitMatrix(this.matrix.getWidth(), this.matrix.getHeight());
    }

    VersionInfo getVersion() {
        return version;
    }

    /**
     * Fills one byte per codeword in placement order and fails with DecodeException unless exactly
     * getTotalCodewords bytes were produced.
     */
    byte[] readCodewords() throws DecodeException {
        byte[] result = new byte[version.getTotalCodewords()];
        int base = 0;

        // The walk starts at row 4, column 0 of the data matrix; rColumn holds the row and cColumn
        // the column.
        int rColumn = 4;
        int cColumn = 0;

        boolean formatDone = false;
        boolean topDone = false;
        boolean bottomDone = false;
        boolean bottomRightDone = false;

        int rows = matrix.getHeight();
        int cols = matrix.getWidth();

        // Each of the four special corner layouts is read at most once
        do {
            // The first corner applies whenever the walk reaches row == rows at column 0, whatever
            // the width.
            if (rColumn == rows && cColumn == 0 && !formatDone) {
                result[base] = (byte) readFormatInformation(rows, cols);
                // After a corner codeword the walk steps two rows up and two columns right, the
                // same step the diagonal sweep takes.
                rColumn -= 2;
                cColumn += 2;
                base++;
                formatDone = true;
            }
            else if (rColumn == rows - 2 && cColumn == 0 && (cols & 0x03) != 0 && !topDone) {
                result[base] = (byte) readTopRightCorner(rows, cols);
                rColumn -= 2;
                cColumn += 2;
                base++;
                topDone = true;
            }
            else if (rColumn == rows + 4 && cColumn == 2 && (cols & 0x07) == 0 && !bottomDone) {
                result[base] = (byte) readBottomLeftCorner(rows, cols);
                rColumn -= 2;
                cColumn += 2;
                base++;
                bottomDone = true;
            }
            else if (rColumn == rows - 2 && cColumn == 0 && (cols & 0x07) == 4 && !bottomRightDone) {
                result[base] = (byte) readBottomRightCorner(rows, cols);
                rColumn -= 2;
                cColumn += 2;
                base++;
                bottomRightDone = true;
            }
            else {
                // Ordinary case: one up-right and one down-left sweep. The returned array carries
                // the new row, column and write index back into the loop.
                int[] diag = readDiagonalCodewords(rColumn, rows, cColumn, cols, result, base);
                rColumn = diag[0];
                cColumn = diag[1];
                base = diag[2];
            }
        } while (rColumn < rows || cColumn < cols);

        // A count mismatch means the walk did not fit the version's layout, and it is reported as
        // an undecodable symbol.
        if (base != version.getTotalCodewords()) {
            throw DecodeException.create();
        }
        return result;
    }

    /**
     * Packs eight modules, first read as the top bit: three from the left end of the last row,
     * then five near the top-right corner.
     */
    private int readFormatInformation(int rows, int cols) {
        int format = 0;

        if (readModule(rows - 1, 0, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(rows - 1, 1, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(rows - 1, 2, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(0, cols - 2, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(0, cols - 1, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(1, cols - 1, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(2, cols - 1, rows, cols)) format |= 1;
        format <<= 1;
        if (readModule(3, cols - 1, rows, cols)) format |= 1;

        return format;
    }

    private BitMatrix extractDataRegion(BitMatrix source) {
        int symbolRows = version.getDimensionY();
        int symbolCols = version.getDimensionX();

        // Rejects input whose height differs from the version's row count.
        if (source.getHeight() != symbolRows) {
            throw new IllegalArgumentException(
                    StringDecoder.decodeString("").intern());
        }

        int regionRows = version.getRegionHeight();
        int regionCols = version.getRegionWidth();

        // Integer division gives the number of regions per axis; 32 symbol rows with a region
        // height of 14 give 2 regions and an output height of 28.
        int regionRowCount = symbolRows / regionRows;
        int regionColCount = symbolCols / regionCols;

        BitMatrix result = new BitMatrix(regionColCount * regionCols, regionRowCount * regionRows);

        // Copy each data region, skipping the alignment pattern border around it
        for (int ri = 0; ri < regionRowCount; ri++) {
            int ro = ri * regionRows;

            for (int ci = 0; ci < regionColCount; ci++) {
                int co = ci * regionCols;

                for (int r = 0; r < regionRows; r++) {
                    // Each region takes regionRows + 2 source rows, with one border row above it.
                    // With regionRows 14, ri 1 and r 0 the source row is 1 + 0 + 16 = 17, and it
                    // is written to output row 14.
                    int py = 1 + r + ri * (regionRows + 2);
                    int oy = ro + r;

                    for (int c = 0; c < regionCols; c++) {
                        // The same offset rule applies horizontally, skipping the left and right
                        // border columns of every region.
                        int px = 1 + c + ci * (regionCols + 2);
                        // result starts with every module clear, so only set modules need copying.
                        if (source.get(px, py)) {
                            result.set(co + c, oy);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the module at (row, col) of the data matrix and records it as read; BitMatrix takes
     * the column as x and the row as y.
     */
    private boolean readModule(int row, int col, int rows, int cols) {
        // Negative coordinates wrap around to the opposite edge
        if (row < 0) {
            // Wrapping a row past the top also shifts the column by 4 - ((rows + 4) & 7). With
            // rows 10 that is 4 - 6 = -2, so (-1, 3) becomes (9, 1).
            row += rows;
            col += 4 - ((rows + 4) & 0x07);
        }

        if (col < 0) {
            // The column wrap runs after the row wrap, so a column pushed negative by the row
            // shift is wrapped too; here the row shift is derived from the width.
            col += cols;
            row += 4 - ((cols + 4) & 0x07);
        }

        transposedMatrix.set(col, row);
        return matrix.get(col, row);
    }

    /**
     * Performs one pass of the zigzag from (row, col), writes codewords into result from index
     * onward, and returns {row, col, index} for the next pass.
     */
    private int[] readDiagonalCodewords(int row, int rows, int col, int cols,
                                        byte[] result, int index) {

        // Sweep upward to the right
        do {
            // Anchors outside the matrix or already marked by readModule are stepped over without
            // reading, but the sweep keeps moving.
            if (row < rows && col >= 0 && !transposedMatrix.get(col, row)) {
                result[index++] = (byte) readModuleByte(row, col, rows, cols);
            }
            row -= 2;
            col += 2;
        } while (row >= 0 && col < cols);

        // Repositions for the return sweep. From the start (4, 0) the upward sweep reads (4,0),
        // (2,2) and (0,4), leaves the grid at (-2, 6), and the downward sweep begins at (-1, 9).
        row++;
        col += 3;

        // Sweep downward to the left
        do {
            if (row >= 0 && col < cols && !transposedMatrix.get(col, row)) {
                result[index++] = (byte) readModuleByte(row, col, rows, cols);
            }
            row += 2;
            col -= 2;
        } while (row < rows && col >= 0);

        // Moves three rows down and one column right for the next upward sweep; readCodewords
        // stops once both coordinates are past the matrix.
        row += 3;
        col++;

        return new int[]{row, col, index};
    }

    /**
     * Reads the L-shaped block of eight modules whose lower-right module is (row, col): two from
     * row - 2, three from row - 1 and three from row. The first read becomes bit 7 and (row, col)
     * becomes bit 0.
     */
    private int readModuleByte(int row, int col, int rows, int cols) {
        int b = 0;

        if (readModule(row - 2, col - 2, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row - 2, col - 1, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row - 1, col - 2, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row - 1, col - 1, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row - 1, col, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row, col - 2, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row, col - 1, rows, cols)) b |= 1;
        b <<= 1;
        if (readModule(row, col, rows, cols)) b |= 1;

        return b;
    }

    /**
     * The version depends only on the height and width of the full symbol.
     */
    private static VersionInfo parseVersion(BitMatrix matrix) throws DecodeException {
        return VersionInfo.forDimensions(matrix.getHeight(), matrix.getWidth());
    }

    /**
     * Reads the bottom three modules of column 0, then four modules along row 0 ending at the last
     * column, then row 1 of the last column, first read as the top bit.
     */
    private int readTopRightCorner(int rows, int cols) {
        int v = 0;

        if (readModule(rows - 3, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(rows - 2, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(rows - 1, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 4, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 3, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 2, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 1, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(1, cols - 1, rows, cols)) v |= 1;

        return v;
    }

    /**
     * Reads the two bottom corners of the last row, then the 2-by-3 block formed by rows 0 and 1
     * of the last three columns.
     */
    private int readBottomLeftCorner(int rows, int cols) {
        int v = 0;

        if (readModule(rows - 1, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(rows - 1, cols - 1, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 3, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 2, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 1, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(1, cols - 3, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(1, cols - 2, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(1, cols - 1, rows, cols)) v |= 1;

        return v;
    }

    /**
     * Reads the bottom three modules of column 0, then the same five top-right modules that
     * readFormatInformation ends with.
     */
    private int readBottomRightCorner(int rows, int cols) {
        int v = 0;

        if (readModule(rows - 3, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(rows - 2, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(rows - 1, 0, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 2, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(0, cols - 1, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(1, cols - 1, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(2, cols - 1, rows, cols)) v |= 1;
        v <<= 1;
        if (readModule(3, cols - 1, rows, cols)) v |= 1;

        return v;
    }
}
