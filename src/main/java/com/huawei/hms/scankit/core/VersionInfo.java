/*
 * Represents a Data Matrix size by searching SymbolInfo.ECC200 in order for the first entry whose
 * outer height and width both equal the given rows and columns. The getters read from that entry,
 * and total codewords are data capacity plus error codewords.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.DecodeException;

/**
 * A Data Matrix ECC 200 symbol size, taken from the symbol table of {@link SymbolInfo}.
 */
final class VersionInfo {
    private final SymbolInfo symbol;

    private VersionInfo(SymbolInfo symbol) {
        this.symbol = symbol;
    }

    static VersionInfo forDimensions(int rows, int cols) throws DecodeException {
        for (SymbolInfo symbol : SymbolInfo.ECC200) {
            if (symbol.getOuterHeight() == rows && symbol.getOuterWidth() == cols) {
                return new VersionInfo(symbol);
            }
        }
        // A size found in no table entry is reported as a DecodeException.
        throw DecodeException.getInstance();
    }

    int getTotalCodewords() {
        return symbol.getDataCapacity() + symbol.getErrorCodewords();
    }

    int getDimensionY() {
        return symbol.getOuterHeight();
    }

    int getDimensionX() {
        return symbol.getOuterWidth();
    }

    int getRegionHeight() {
        return symbol.regionRows;
    }

    int getRegionWidth() {
        return symbol.regionCols;
    }
}
