/*
 * Abstract base for binarizers that wrap one ScanImage and turn it into black/white data.
 * Subclasses supply one row at a time through getBlackRow or the whole image through
 * getBlackMatrix, and createBinarizer builds a new instance of the same kind for another image;
 * width and height always come from the wrapped image.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanImage;

/**
 * Turns a luminance source into black/white rows and matrices.
 */
public abstract class Binarizer {
    private final ScanImage source;

    protected Binarizer(ScanImage source) {
        this.source = source;
    }

    public final ScanImage getLuminanceSource() {
        return source;
    }

    public final ScanImage getImage() {
        return source;
    }

    public abstract Binarizer createBinarizer(ScanImage source);

    public abstract BitArray getBlackRow(int y, BitArray row) throws ScanException;

    public abstract BitMatrix getBlackMatrix() throws ScanException;

    public final int getWidth() {
        return source.getWidth();
    }

    public final int getHeight() {
        return source.getHeight();
    }
}
