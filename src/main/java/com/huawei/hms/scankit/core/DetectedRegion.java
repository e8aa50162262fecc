/*
 * Describes one candidate code region. The constructor fixes its box (type, centre, size, angle),
 * and later stages fill public mutable fields with a transform, offsets, rotated sizes and the
 * cropped, de-rotated image. getLeft and getTop work out the top-left corner from the centre and
 * the size; for example, centre x 50 with width 20 gives a left of 40.
 */
package com.huawei.hms.scankit.core;

/**
 * One candidate code region: its box in the image and, once extracted, the de-rotated crop.
 */
public final class DetectedRegion {
    /**
     * The five-element array is allocated here but left zeroed; whatever fills it writes directly
     * into this public field.
     */
    public float[] transform = new float[5];
    public int offsetX;
    public int offsetY;
    public int rotatedWidth;
    public int rotatedHeight;
    public int cropOffsetX;
    public int cropOffsetY;
    public AdaptiveBinarizer croppedSource;
    public float maxSide;
    public float minSide;
    public float maxSize;

    private final float type;
    private final float centerX;
    private final float centerY;
    private final float boxWidth;
    private final float boxHeight;
    private final float angle;

    public DetectedRegion(float type, float centerX, float centerY, float boxWidth, float boxHeight, float angle) {
        this.type = type;
        this.centerX = centerX;
        this.centerY = centerY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.angle = angle;
    }

    public float getType() {
        return type;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getBoxWidth() {
        return boxWidth;
    }

    public float getBoxHeight() {
        return boxHeight;
    }

    /**
     * Returns the same box width as getBoxWidth; the box size is the only size stored, and
     * getRawHeight likewise repeats getBoxHeight.
     */
    public float getRawWidth() {
        return boxWidth;
    }

    public float getRawHeight() {
        return boxHeight;
    }

    public float getAngle() {
        return angle;
    }

    public float getLeft() {
        return centerX - boxWidth / 2;
    }

    public float getTop() {
        return centerY - boxHeight / 2;
    }
}
