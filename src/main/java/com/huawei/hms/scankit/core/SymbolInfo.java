package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

/**
 * Symbol information class
 * 
 */
public class SymbolInfo {

    static final SymbolInfo[] EMPTY = {};
    private static SymbolInfo[] cache = SymbolInfo.EMPTY;

    public final int dataCols;

    public final int dataRows;

    private final boolean alternate;
    private final int width;
    private final int height;
    private final int extraA;
    private final int extraB;
    private final int codeH;
    // Constructor
    public SymbolInfo(boolean rectangular, int dataCapacity, int errorCodewords, int matrixWidth, int matrixHeight,
                      int matrixRegionWidth) {
        this(rectangular, dataCapacity, errorCodewords, matrixWidth, matrixHeight, matrixRegionWidth,
                dataCapacity, errorCodewords);
    }

    // Constructor
    SymbolInfo(boolean rectangular, int dataCapacity, int errorCodewords, int matrixWidth,
               int matrixHeight, int matrixRegionWidth, int matrixRegionHeight, int blockCount) {
        this.alternate = rectangular;
        this.width = dataCapacity;
        this.height = errorCodewords;
        this.dataCols = matrixWidth;
        this.dataRows = matrixHeight;
        this.codeH = matrixRegionWidth;
        this.extraA = matrixRegionHeight;
        this.extraB = blockCount;
    }
    // Find
    public static SymbolInfo find(int datacount, CharsetEncoding shape, Point2 minSize, Point2 maxSize,
                                  boolean inversed) {
        for (SymbolInfo symbol : SymbolInfo.cache) {
            if (shape == CharsetEncoding.SQUARE && symbol.alternate) {
                continue;
            }
            if (shape == CharsetEncoding.RECTANGLE && !symbol.alternate) {
                continue;
            }
            if (minSize != null
                    && (symbol.getOuterHeight() < minSize.getX() || symbol.getOuterWidth() < minSize.getY())) {
                continue;
            }
            if (maxSize != null
                    && (symbol.getOuterHeight() > maxSize.getX() || symbol.getOuterWidth() > maxSize.getY())) {
                continue;
            }
            if (datacount <= symbol.width) {
                return symbol;
            }
        }
        if (!inversed) {
            return null;
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + datacount);
    }

    private int getHorizontalFactor() {
        switch (codeH) {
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
        switch (codeH) {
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

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getDataWidth() {
        return getVerticalFactor() * dataRows;
    }

    public final int getDataHeight() {
        return getHorizontalFactor() * dataCols;
    }

    public final int getOuterWidth() {
        return getDataWidth() + 2 * getVerticalFactor(); // Including left and right sides
    }

    public final int getOuterHeight() {
        return getDataHeight() + 2 * getHorizontalFactor(); // Including upper and lower sides
    }

    @Override
    public final String toString() {
        return new StringBuilder().append(alternate ? StringDecoder.decodeString("").intern() : StringDecoder.decodeString("").intern()).append(StringDecoder.decodeString("").intern()).append(dataCols).append('x')
                .append(dataRows).append(StringDecoder.decodeString("").intern())
                .append(getOuterHeight()).append('x').append(getOuterWidth()).append(StringDecoder.decodeString("").intern()).append(getDataHeight()).append('x')
                .append(getDataWidth()).append(StringDecoder.decodeString("").intern())
                .append(width).append('+').append(height).toString();
    }

    public int getRatio() {
        return width / extraA;
    }

    public int getExtraA(int dataCwLen) {
        return extraA;
    }

    public final int getExtraB(int columns) {
        return extraB;
    }
}
