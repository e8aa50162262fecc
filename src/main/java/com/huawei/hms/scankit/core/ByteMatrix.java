/*
 * Stores one byte per cell in rows indexed [y][x], while every accessor takes x (column) before y
 * (row). Cells can hold any byte value. toString prints one of three fixed strings per cell,
 * depending on whether it holds 0, 1 or anything else, and ends each row with a newline.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.Arrays;

/**
 * A matrix of one byte per module, used while the QR encoder places and masks the modules.
 */
public final class ByteMatrix {
    private final byte[][] matrix;
    private final int width;
    private final int height;

    /**
     * Allocated as height rows of width bytes, all starting at 0.
     */
    public ByteMatrix(int width, int height) {
        matrix = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        try {
            // A row or column outside the array throws ArrayIndexOutOfBoundsException, checked
            // through ArrayUtil before the access.
            if (!ArrayUtil.isValidIndex(matrix, y) || !ArrayUtil.isValidIndex(matrix[y], x)) {
                throw new ArrayIndexOutOfBoundsException();
            }
            return matrix[y][x];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
    }

    public void fill(byte value) {
        for (byte[] aMatrix : matrix) {
            Arrays.fill(aMatrix, value);
        }
    }

    /**
     * The int is narrowed to a byte, so values outside -128..127 wrap around; for example, 255 is
     * stored as -1.
     */
    public void set(int x, int y, int value) {
        try {
            if (!ArrayUtil.isValidIndex(matrix, y) || !ArrayUtil.isValidIndex(matrix[y], x)) {
                throw new ArrayIndexOutOfBoundsException();
            }
            matrix[y][x] = (byte) value;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
    }

    public void setBit(int x, int y, boolean bit) {
        try {
            if (!ArrayUtil.isValidIndex(matrix, y) || !ArrayUtil.isValidIndex(matrix[y], x)) {
                throw new ArrayIndexOutOfBoundsException();
            }
            matrix[y][x] = (byte) (bit ? 1 : 0);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Returns the backing rows themselves, so writes through the result change this matrix.
     */
    public byte[][] getMatrix() {
        return matrix;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] bytes = matrix[y];
            for (int x = 0; x < width; ++x) {
                // Any value other than 0 and 1, such as -1, prints with the third string.
                switch (bytes[x]) {
                    case 0:
                        result.append(StringDecoder.decodeString("")
                            .intern());
                        break;
                    case 1:
                        result.append(StringDecoder.decodeString("")
                            .intern());
                        break;
                    default:
                        result.append(StringDecoder.decodeString("")
                            .intern());
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
