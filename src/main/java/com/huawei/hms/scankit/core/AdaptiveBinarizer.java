/*
 * Wraps a Binarizer and turns one luminance row at a time into a black/white BitArray, using a
 * local threshold over a 45-pixel window centred on each pixel. One mode marks a pixel black when
 * it is clearly darker than the window mean; the other raises the mean by a term that grows with
 * the window's standard deviation. Width, height, raw luminance and the whole-image BitMatrix come
 * from the wrapped binarizer. The matrix is fetched once and cached unless setMatrix supplies one
 * first.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.ScanException;

public final class AdaptiveBinarizer {
    private BitMatrix matrix;
    private final Binarizer source;

    /**
     * A null binarizer ends in an IllegalArgumentException; the catch only rethrows it.
     */
    public AdaptiveBinarizer(Binarizer binarizer) {
        if (binarizer != null) {
            this.source = binarizer;
            return;
        }
        String decodeString = StringDecoder.decodeString("").intern();
        try {
            throw new IllegalArgumentException(decodeString);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The caller must fill iArr with luminance prefix sums and set iArr2[0], because this loop
     * builds square prefix sums only from index 1. Each window covers i8-i3..i8+i3, which is i =
     * 2*i3+1 pixels. Its sum and sum of squares are differences of prefix sums, and the variance
     * is (sumSq - sum²/i)/(i-1).
     */
    private BitArray thresholdRow(int i, int i2, int[] iArr, int[] iArr2, byte[] bArr, int i3) {
        BitArray bitArray = new BitArray(i2);
        for (int i5 = 1; i5 < i2; i5++) {
            iArr2[i5] = iArr2[i5 - 1] + ((bArr[i5] & 255) * (bArr[i5] & 255));
        }
        // Starting at i3+1 keeps index i8-i3-1 at 0 or above. Stopping before i2-i3 keeps i8+i3
        // inside the row, so with width 100 only pixels 23..77 are classified.
        int i6 = i3 + 1;
        int i7 = i2 - i3;
        int i8 = i6;
        // a pixel is black when it is at most mean * (1 + 0.5 * stddev / 127) of its window
        while (i8 < i7) {
            double d = iArr[i8 + i3] - iArr[(i8 - i3) - 1];
            double d1 = iArr2[i8 + i3] - iArr2[(i8 - i3) - 1];
            double d2 = i;
            double threshold = d / d2 * (0.5f * (Math.sqrt((d1 - d * d / d2) / (i - 1)) / 127) + 1.0d);
            if ((bArr[i8] & 255) <= threshold) {
                bitArray.set(i8);
            }
            i8++;
        }
        // Pixels that no window covers copy the nearest classified pixel, but only when that pixel
        // is black.
        if (bitArray.get(i6)) {
            bitArray.setRange(0, i6);
        }
        if (bitArray.get(i7 - 1)) {
            bitArray.setRange(i7, i2);
        }
        return bitArray;
    }

    public Binarizer getSource() {
        return this.source;
    }

    public AdaptiveBinarizer crop(int i, int i2, int i3, int i4) {
        return new AdaptiveBinarizer(this.source.createBinarizer(this.source.getLuminanceSource().crop(i, i2, i3, i4)));
    }

    /**
     * i is the row index and i2 selects the mode: 0 uses the fixed offset below the mean, any
     * other value uses the deviation-based threshold. A row narrower than 45 pixels has no full
     * window and throws.
     */
    public BitArray getBlackRow(int i, int i2) throws ScanException {
        int size = getWidth();
        if (size < 45) {
            throw ScanException.getInstance();
        }
        BitArray bitArray = new BitArray(size);
        byte[] bArr = new byte[size];
        getSource().getLuminanceSource().getRow(i, bArr);
        int[] iArr = new int[size];
        int[] iArr2 = new int[size];
        iArr[0] = bArr[0] & 255;
        // Set here because thresholdRow fills the square prefix sums only from index 1.
        iArr2[0] = iArr[0] * iArr[0];
        for (int i5 = 1; i5 < size; i5++) {
            iArr[i5] = iArr[i5 - 1] + (bArr[i5] & 255);
        }
        if (i2 == 0) {
            // a pixel is black when it is darker than the mean of its 45-pixel window by more than 5
            int i4 = 23;
            while (i4 < size - 22) {
                // The mean uses integer division. Example: a window sum of 4500 gives mean 100, so
                // a pixel of 94 is black (99 < 100) and a pixel of 95 is not.
                if ((bArr[i4] & 255) + 5 < (iArr[i4 + 22] - iArr[(i4 - 22) - 1]) / 45) {
                    bitArray.set(i4);
                }
                i4++;
            }
            if (bitArray.get(23)) {
                bitArray.setRange(0, 23);
            }
            // The right border copies pixel size-23, the last one classified.
            if (bitArray.get((size - 22) - 1)) {
                bitArray.setRange(size - 22, size);
            }
            return bitArray;
        }
        return thresholdRow(45, size, iArr, iArr2, bArr, 22);
    }

    public BitArray getBlackRowFrom(int i, BitArray bitArray) throws ScanException {
        return this.source.getBlackRow(i, bitArray);
    }

    public void setMatrix(BitMatrix bitMatrix) {
        this.matrix = bitMatrix;
    }

    /**
     * The first call asks the source for its matrix. Later calls, and calls after setMatrix,
     * return the stored value.
     */
    public BitMatrix getMatrix() throws ScanException {
        if (this.matrix == null) {
            this.matrix = this.source.getBlackMatrix();
        }
        return this.matrix;
    }

    public int getWidth() {
        return this.source.getWidth();
    }

    public byte[] getMatrixBytes() {
        return this.source.getLuminanceSource().getMatrix();
    }

    public int getHeight() {
        return this.source.getHeight();
    }
}
