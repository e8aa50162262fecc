/*
 * Stores a grid of on/off cells packed row by row into an int array, 32 cells per word, with each
 * row starting on a new word. Single cells are read, set and flipped by finding their word and
 * bit. Whole rows move in and out through BitArray, and rotate180 uses that to swap and reverse
 * rows in place. invert and clone return new matrices with their own word arrays, while the
 * four-argument constructor adopts the array it is given.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.Arrays;

public final class BitMatrix implements Cloneable {
    private final int height;

    /**
     * Row-major words: cell (x, y) is bit x & 31 of word y * rowSize + x / 32.
     */
    private final int[] bits;

    /**
     * Words per row, rounded up so that each row owns whole words.
     */
    private final int rowSize;

    private final int width;

    public BitMatrix(int dimension) {
        this(dimension, dimension);
    }

    public BitMatrix(int width2, int height2) {
        // Both dimensions must be at least 1; zero or negative sizes throw
        // IllegalArgumentException before any storage is allocated.
        if (width2 < 1 || height2 < 1) {
            String intern = StringDecoder.decodeString("").intern();
            try {
                throw new IllegalArgumentException(intern);
            } catch (Exception e) {
                throw e;
            }
        } else {
            this.width = width2;
            this.height = height2;
            // Rounds the width up to whole words: a width of 33 gives (33 + 31) / 32 = 2 words,
            // and a width of 32 gives 1.
            this.rowSize = (width2 + 31) / 32;
            this.bits = new int[(this.rowSize * height2)];
        }
    }

    /**
     * Adopts the array as given, with no copy or size check, so the caller must supply rowSize *
     * height words. Later writes through either reference are seen by both.
     */
    public BitMatrix(int width2, int height2, int rowSize2, int[] bits2) {
        this.width = width2;
        this.height = height2;
        this.rowSize = rowSize2;
        this.bits = bits2;
    }

    private String formatBits(String setString, String unsetString, String lineSeparator) {
        StringBuilder result = new StringBuilder(this.height * (this.width + 1));
        for (int i = 0; i < this.height; i++) {
            for (int j = 0; j < this.width; j++) {
                result.append(get(j, i) ? setString : unsetString);
            }
            result.append(lineSeparator);
        }
        return result.toString();
    }

    /**
     * Reuses the given row when it holds at least width bits, clearing it first, and otherwise
     * allocates a new one. Callers must use the returned row, not the argument.
     */
    public BitArray getRow(int y, BitArray row) {
        if (row == null || row.getSize() < this.width) {
            row = new BitArray(this.width);
        } else {
            row.clearAll();
        }
        int offset = y * this.rowSize;
        for (int x = 0; x < this.rowSize; x++) {
            // Copies whole words, so any bits past width in the last word are copied too.
            row.setWord(x * 32, this.bits[offset + x]);
        }
        return row;
    }

    public int getWidth() {
        return this.width;
    }

    public String toDisplayString(String setStr, String unsetStr) {
        return formatBits(setStr, unsetStr, StringDecoder.decodeString("").intern());
    }

    public void clear() {
        int max = this.bits.length;
        for (int i = 0; i < max; i++) {
            this.bits[i] = 0;
        }
    }

    /**
     * Toggles one cell. A position whose word falls outside the array is ignored rather than
     * rejected.
     */
    public void flip(int x2, int y2) {
        int offset = (y2 * this.rowSize) + (x2 / 32);
        if (ArrayUtil.isValidIndex(this.bits, offset)) {
            int[] iArr = this.bits;
            iArr[offset] = iArr[offset] ^ (1 << (x2 & 31));
        }
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Validation order: negative origin first, then a width or height below 1, then a region
     * reaching past the matrix. Each case throws IllegalArgumentException before any bit is
     * touched.
     */
    public void setRegion(int left, int top, int width2, int height2) {
        if (top < 0 || left < 0) {
            String intern = StringDecoder.decodeString("").intern();
            try {
                throw new IllegalArgumentException(intern);
            } catch (Exception e) {
                throw e;
            }
        } else if (height2 < 1 || width2 < 1) {
            String intern2 = StringDecoder.decodeString("").intern();
            try {
                throw new IllegalArgumentException(intern2);
            } catch (Exception e2) {
                throw e2;
            }
        } else {
            int right = left + width2;
            int bottom = top + height2;
            if (bottom > this.height || right > this.width) {
                String intern3 = StringDecoder.decodeString("").intern();
                try {
                    throw new IllegalArgumentException(intern3);
                } catch (Exception e3) {
                    throw e3;
                }
            } else {
                for (int y = top; y < bottom; y++) {
                    int offset = y * this.rowSize;
                    // A span can cross words: left 30 and width 4 sets bits 30 and 31 of the row's
                    // first word and bits 0 and 1 of its second.
                    for (int x = left; x < right; x++) {
                        int[] iArr = this.bits;
                        int i = offset + (x / 32);
                        iArr[i] = iArr[i] | (1 << (x & 31));
                    }
                }
            }
        }
    }

    /**
     * Copies rowSize words from the row's backing ints into row y. The row must hold at least that
     * many words and y must be below height, or arraycopy throws.
     */
    public void setRow(int y, BitArray row) {
        System.arraycopy(row.getInts(), 0, this.bits, this.rowSize * y, this.rowSize);
    }

    /**
     * Returns false, not an exception, when the word offset falls outside the array.
     */
    public boolean get(int x2, int y2) {
        int offset = (y2 * this.rowSize) + (x2 / 32);
        return ArrayUtil.isValidIndex(this.bits, offset) && ((this.bits[offset] >>> (x2 & 31)) & 1) != 0;
    }

    /**
     * Complements every word into a new array and leaves this matrix unchanged. Padding bits
     * beyond width are flipped as well.
     */
    public BitMatrix invert() {
        int[] iArr = this.bits;
        int[] clonedBits = new int[iArr.length];
        for (int i = 0; i < iArr.length; i++) {
            clonedBits[i] = ~this.bits[i];
        }
        return new BitMatrix(this.width, this.height, this.rowSize, clonedBits);
    }

    public void set(int x2, int y2) {
        int offset = (this.rowSize * y2) + (x2 / 32);
        if (ArrayUtil.isValidIndex(this.bits, offset)) {
            int[] iArr = this.bits;
            iArr[offset] = iArr[offset] | (1 << (x2 & 31));
        }
    }

    @Override
    public BitMatrix clone() {
        return new BitMatrix(this.width, this.height, this.rowSize, (int[]) this.bits.clone());
    }

    /**
     * Works in place by pairing row i with its mirror row height - 1 - i, reversing both and
     * writing each into the other's place. For height 5 the pairs are (0,4), (1,3) and (2,2), so
     * the middle row of an odd height is reversed once. The two BitArrays are reused across
     * iterations through getRow.
     */
    public void rotate180() {
        int width2 = getWidth();
        int height2 = getHeight();
        BitArray topRow = new BitArray(width2);
        BitArray bottomRow = new BitArray(width2);
        for (int i = 0; i < (height2 + 1) / 2; i++) {
            topRow = getRow(i, topRow);
            int j = (height2 - 1) - i;
            bottomRow = getRow(j, bottomRow);
            topRow.reverse();
            bottomRow.reverse();
            setRow(i, bottomRow);
            setRow(j, topRow);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitMatrix)) {
            return false;
        }
        BitMatrix other = (BitMatrix) o;
        // Matrices are equal only when width, height, words per row and every word, padding
        // included, all match.
        if (this.width == other.width && this.height == other.height && this.rowSize == other.rowSize && Arrays.equals(this.bits, other.bits)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ((((((((this.width * 31) + this.width) * 31) + this.height) * 31) + this.rowSize) * 31) + Arrays.hashCode(this.bits));
    }

    @Override
    public String toString() {
        return toDisplayString(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }
}
