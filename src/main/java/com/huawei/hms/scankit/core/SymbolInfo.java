/*
 * Describes Data Matrix ECC 200 symbol sizes and picks the smallest one that can hold a given
 * number of data codewords. Each entry stores its data and error codeword counts, the size of one
 * data region and how many regions it has. The data and outer dimensions are derived from the
 * region count through the horizontal and vertical factors. find and lookup walk the static table
 * in order, filtering by shape and optional size bounds, while the block methods split the
 * capacity into error-correction blocks.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

/**
 * Symbol information class
 * 
 */
public class SymbolInfo {

    static final SymbolInfo[] EMPTY = {};
    /** The ECC 200 symbols (ISO/IEC 16022 table 7): square and rectangular, smallest first. */
    static final SymbolInfo[] ECC200 = {
        new SymbolInfo(false, 3, 5, 8, 8, 1), new SymbolInfo(false, 5, 7, 10, 10, 1),
        new SymbolInfo(true, 5, 7, 16, 6, 1), new SymbolInfo(false, 8, 10, 12, 12, 1),
        new SymbolInfo(true, 10, 11, 14, 6, 2), new SymbolInfo(false, 12, 12, 14, 14, 1),
        new SymbolInfo(true, 16, 14, 24, 10, 1), new SymbolInfo(false, 18, 14, 16, 16, 1),
        new SymbolInfo(false, 22, 18, 18, 18, 1), new SymbolInfo(true, 22, 18, 16, 10, 2),
        new SymbolInfo(false, 30, 20, 20, 20, 1), new SymbolInfo(true, 32, 24, 16, 14, 2),
        new SymbolInfo(false, 36, 24, 22, 22, 1), new SymbolInfo(false, 44, 28, 24, 24, 1),
        new SymbolInfo(true, 49, 28, 22, 14, 2), new SymbolInfo(false, 62, 36, 14, 14, 4),
        new SymbolInfo(false, 86, 42, 16, 16, 4), new SymbolInfo(false, 114, 48, 18, 18, 4),
        new SymbolInfo(false, 144, 56, 20, 20, 4), new SymbolInfo(false, 174, 68, 22, 22, 4),
        new SymbolInfo(false, 204, 84, 24, 24, 4, 102, 42), new SymbolInfo(false, 280, 112, 14, 14, 16, 140, 56),
        new SymbolInfo(false, 368, 144, 16, 16, 16, 92, 36), new SymbolInfo(false, 456, 192, 18, 18, 16, 114, 48),
        new SymbolInfo(false, 576, 224, 20, 20, 16, 144, 56), new SymbolInfo(false, 696, 272, 22, 22, 16, 174, 68),
        new SymbolInfo(false, 816, 336, 24, 24, 16, 136, 56), new SymbolInfo(false, 1050, 408, 18, 18, 36, 175, 68),
        new SymbolInfo(false, 1304, 496, 20, 20, 36, 163, 62),
        new SymbolInfo(false, 1558, 620, 22, 22, 36, -1, 62) {
            // This entry overrides both block methods, so the -1 block size passed to its
            // constructor is never read.
            @Override
            public int getBlockCount() {
                return 10;
            }

            @Override
            public int getBlockDataCodewords(int index) {
                return index <= 8 ? 156 : 155;
            }
        }
    };

    /**
     * Table that find scans; its data capacities never decrease, so the first entry that fits is
     * the smallest.
     */
    private static SymbolInfo[] cache = SymbolInfo.ECC200;

    /**
     * Width of a single data region, not of the whole symbol; getDataWidth multiplies it by the
     * horizontal factor.
     */
    public final int regionCols;

    public final int regionRows;

    private final boolean rectangular;
    private final int dataCapacity;
    private final int errorCodewords;
    /**
     * Per-block sizes; the six-argument constructor sets them to the full capacity and error
     * count, giving one block.
     */
    private final int blockDataCodewords;
    private final int blockErrorCodewords;
    /**
     * Must be 1, 2, 4, 16 or 36, otherwise both factor methods throw IllegalStateException.
     */
    private final int dataRegions;
    // Constructor
    public SymbolInfo(boolean rectangular, int dataCapacity, int errorCodewords, int matrixWidth, int matrixHeight,
                      int dataRegions) {
        // Single-block form: for (false, 3, 5, 8, 8, 1), getBlockCount is 3 / 3 = 1.
        this(rectangular, dataCapacity, errorCodewords, matrixWidth, matrixHeight, dataRegions,
                dataCapacity, errorCodewords);
    }

    // Constructor
    SymbolInfo(boolean rectangular, int dataCapacity, int errorCodewords, int matrixWidth,
               int matrixHeight, int dataRegions, int blockDataCodewords, int blockErrorCodewords) {
        this.rectangular = rectangular;
        this.dataCapacity = dataCapacity;
        this.errorCodewords = errorCodewords;
        this.regionCols = matrixWidth;
        this.regionRows = matrixHeight;
        this.dataRegions = dataRegions;
        this.blockDataCodewords = blockDataCodewords;
        this.blockErrorCodewords = blockErrorCodewords;
    }
    // Find
    public static SymbolInfo find(int datacount, CharsetEncoding shape, SymbolSize minSize, SymbolSize maxSize,
                                  boolean fail) {
        // Example: datacount 6 with SQUARE and no size bounds skips capacities 3 and 5, skips the
        // rectangular entry, and returns the square entry with capacity 8 and a 14x14 outer size.
        for (SymbolInfo symbol : SymbolInfo.cache) {
            if (shape == CharsetEncoding.SQUARE && symbol.rectangular) {
                continue;
            }
            if (shape == CharsetEncoding.RECTANGLE && !symbol.rectangular) {
                continue;
            }
            // Bounds are compared against the outer size, including the finder borders, and a null
            // bound means no limit.
            if (minSize != null
                    && (symbol.getOuterWidth() < minSize.getX() || symbol.getOuterHeight() < minSize.getY())) {
                continue;
            }
            if (maxSize != null
                    && (symbol.getOuterWidth() > maxSize.getX() || symbol.getOuterHeight() > maxSize.getY())) {
                continue;
            }
            if (datacount <= symbol.dataCapacity) {
                return symbol;
            }
        }
        // When no entry fits, the result depends on fail: null is returned, or an
        // IllegalArgumentException is thrown with the requested count appended.
        if (!fail) {
            return null;
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + datacount);
    }

    /**
     * Two regions sit side by side, 2 wide and 1 high, while 4, 16 and 36 regions form 2x2, 4x4
     * and 6x6 grids.
     */
    private int getHorizontalFactor() {
        switch (dataRegions) {
            case 1:
                return 1;

            case 2:
            case 4:
                return 2;

            case 16:
                return 4;

            case 36:
                return 6;

            default:
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
        }
    }

    private int getVerticalFactor() {
        switch (dataRegions) {
            case 1:
            case 2:
                return 1;

            case 4:
                return 2;

            case 16:
                return 4;

            case 36:
                return 6;

            default:
                throw new IllegalStateException(StringDecoder.decodeString("").intern());
        }
    }

    public final int getErrorCodewords() {
        return errorCodewords;
    }

    public final int getDataHeight() {
        return getVerticalFactor() * regionRows;
    }

    public final int getDataWidth() {
        return getHorizontalFactor() * regionCols;
    }

    public final int getOuterHeight() {
        // Each region row adds two border rows. For the last table entry, 22-row regions with
        // factor 6 give a data height of 132 and an outer height of 132 + 12 = 144.
        return getDataHeight() + 2 * getVerticalFactor(); // Including upper and lower sides
    }

    public final int getOuterWidth() {
        // For (true, 10, 11, 14, 6, 2), the data width is 2 * 14 = 28 and the outer width is 28 +
        // 4 = 32, with an outer height of 6 + 2 = 8.
        return getDataWidth() + 2 * getHorizontalFactor(); // Including left and right sides
    }

    @Override
    public final String toString() {
        // Combines the shape label, region size, outer size, data size and capacity plus error
        // count into one line.
        return new StringBuilder().append(rectangular ? StringDecoder.decodeString("").intern() : StringDecoder.decodeString("").intern()).append(StringDecoder.decodeString("").intern()).append(regionCols).append('x')
                .append(regionRows).append(StringDecoder.decodeString("").intern())
                .append(getOuterWidth()).append('x').append(getOuterHeight()).append(StringDecoder.decodeString("").intern()).append(getDataWidth()).append('x')
                .append(getDataHeight()).append(StringDecoder.decodeString("").intern())
                .append(dataCapacity).append('+').append(errorCodewords).toString();
    }

    public int getBlockCount() {
        // Example: (false, 204, 84, 24, 24, 4, 102, 42) gives 204 / 102 = 2 blocks, each with 42
        // error codewords, for a total of 84.
        return dataCapacity / blockDataCodewords;
    }

    public int getBlockDataCodewords(int index) {
        // The index is ignored, so every block has the same size unless a subclass overrides this
        // method.
        return blockDataCodewords;
    }

    public final int getBlockErrorCodewords(int index) {
        return blockErrorCodewords;
    }

    public static SymbolInfo lookup(int dataCodewords, CharsetEncoding shape, SymbolSize minSize, SymbolSize maxSize,
        boolean fail) {
        // Same result as find, including returning null or throwing on a miss.
        return find(dataCodewords, shape, minSize, maxSize, fail);
    }

    public int getDataCapacity() {
        return dataCapacity;
    }
}
