/*
 * Wraps a row-major luminance array of dataWidth by dataHeight bytes with a crop window at left
 * and top, of size width by height. Rows and the cropped matrix are copied out of the shared
 * array, and crop makes a new view over the same array with its offsets added. The optional
 * horizontal mirror happens once in the constructor and changes the caller's array in place.
 */
package com.huawei.hms.scankit.aiscan.common;

/**
 * A planar luminance source: the Y plane of a camera frame or a gray image, with a crop window.
 */
public class ScanImage {
    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public ScanImage(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height,
        boolean reverseHorizontal) {
        // Rejects a window that runs past the right or bottom edge. For example, left 10 with
        // width 100 in a frame 100 wide throws.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException();
        }
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        if (reverseHorizontal) {
            // Swaps pixels from both ends of each window row toward the middle, so only the window
            // is mirrored. For width 5, positions 0 and 4 swap, then 1 and 3, and position 2 stays
            // where it is.
            for (int y = 0, rowStart = top * dataWidth + left; y < height; y++, rowStart += dataWidth) {
                int middle = rowStart + width / 2;
                for (int x1 = rowStart, x2 = rowStart + width - 1; x1 < middle; x1++, x2--) {
                    byte temp = data[x1];
                    data[x1] = data[x2];
                    data[x2] = temp;
                }
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= height) {
            throw new IllegalArgumentException();
        }
        // Reuses the caller's buffer when it is long enough, otherwise allocates a new one, so the
        // returned row can be longer than width.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(data, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    public byte[] getMatrix() {
        // A window that covers the full frame returns the backing array itself, not a copy, so
        // writes to the result change the image.
        if (width == dataWidth && height == dataHeight) {
            return data;
        }
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(data, (y + top) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }

    public byte[] getBytes() {
        return getMatrix();
    }

    public ScanImage crop(int l, int t, int w, int h) {
        // The offsets are relative to this window. reverseHorizontal is false here, so the shared
        // data is not mirrored again.
        return new ScanImage(data, dataWidth, dataHeight, left + l, top + t, w, h, false);
    }
}
