/*
 * Holds the finished result of Aztec encoding as immutable values: whether the compact form was
 * used, the symbol size, its layer and codeword counts, and the BitMatrix of modules. The
 * constructor is package-private, so only this package creates it.
 */
package com.huawei.hms.scankit.core;

/**
 * An encoded Aztec symbol.
 */
public final class EncodedSymbol {
    private final boolean compact;
    private final int size;
    private final int layers;
    private final int codeWords;
    private final BitMatrix matrix;

    EncodedSymbol(boolean compact, int size, int layers, int codeWords, BitMatrix matrix) {
        this.compact = compact;
        this.size = size;
        this.layers = layers;
        this.codeWords = codeWords;
        this.matrix = matrix;
    }

    public boolean isCompact() {
        return compact;
    }

    public int getSize() {
        return size;
    }

    public int getLayers() {
        return layers;
    }

    public int getCodeWords() {
        return codeWords;
    }

    public BitMatrix getMatrix() {
        return matrix;
    }
}
