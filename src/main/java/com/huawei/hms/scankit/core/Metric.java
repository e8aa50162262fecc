/*
 * Holds the four corners of a PDF417 codeword area and the integer x and y bounds derived from
 * them. The main constructor fills in a missing side at the image edge, merge joins a left and a
 * right area, and addMissingRows stretches one side up and down within the image. All fields are
 * final, so every adjustment builds a new Metric over the same image.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

/**
 * The bounding box of a PDF417 symbol's codeword area; a missing left or right side is taken at the image edge.
 */
final class Metric {
    private final BitMatrix image;
    private final ScanPoint topLeft;
    private final ScanPoint bottomLeft;
    private final ScanPoint topRight;
    private final ScanPoint bottomRight;
    private final int minX;
    private final int maxX;
    private final int minY;
    private final int maxY;

    Metric(BitMatrix image, ScanPoint topLeft, ScanPoint bottomLeft, ScanPoint topRight, ScanPoint bottomRight)
        throws ScanException {
        boolean leftUnspecified = topLeft == null || bottomLeft == null;
        boolean rightUnspecified = topRight == null || bottomRight == null;
        // With both sides missing there is nothing to anchor the box, so construction fails; a
        // side counts as missing when either of its corners is null.
        if (leftUnspecified && rightUnspecified) {
            throw ScanException.getInstance();
        }
        // Missing left corners go to x = 0 at the y of the matching right corners; missing right
        // corners go to x = width - 1 at the y of the left corners.
        if (leftUnspecified) {
            topLeft = new ScanPoint(0, topRight.getY());
            bottomLeft = new ScanPoint(0, bottomRight.getY());
        } else if (rightUnspecified) {
            topRight = new ScanPoint(image.getWidth() - 1, topLeft.getY());
            bottomRight = new ScanPoint(image.getWidth() - 1, bottomLeft.getY());
        }
        this.image = image;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        // Bounds are truncated to int and each comes from one pair of corners; e.g. left corners
        // at x 12.7 and 10.2 give minX 10.
        this.minX = (int) Math.min(topLeft.getX(), bottomLeft.getX());
        this.maxX = (int) Math.max(topRight.getX(), bottomRight.getX());
        this.minY = (int) Math.min(topLeft.getY(), topRight.getY());
        this.maxY = (int) Math.max(bottomLeft.getY(), bottomRight.getY());
    }

    /**
     * Copies every field; the corner points and the image are shared by reference.
     */
    Metric(Metric other) {
        this.image = other.image;
        this.topLeft = other.topLeft;
        this.bottomLeft = other.bottomLeft;
        this.topRight = other.topRight;
        this.bottomRight = other.bottomRight;
        this.minX = other.minX;
        this.maxX = other.maxX;
        this.minY = other.minY;
        this.maxY = other.maxY;
    }

    /**
     * A null argument returns the other one unchanged, so two nulls give null; otherwise the
     * result keeps left's left corners and right's right corners and passes through the main
     * constructor again.
     */
    static Metric merge(Metric left, Metric right) throws ScanException {
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        return new Metric(left.image, left.topLeft, left.bottomLeft, right.topRight, right.bottomRight);
    }

    /**
     * Moves the chosen side's top corner up by missingStartRows and its bottom corner down by
     * missingEndRows, clamped to 0 and height - 1; e.g. top y 5 with 8 missing rows becomes 0. A
     * count of zero or less leaves that corner unchanged.
     */
    Metric addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft) throws ScanException {
        ScanPoint newTopLeft = topLeft;
        ScanPoint newBottomLeft = bottomLeft;
        ScanPoint newTopRight = topRight;
        ScanPoint newBottomRight = bottomRight;
        if (missingStartRows > 0) {
            ScanPoint top = isLeft ? topLeft : topRight;
            int newMinY = Math.max(0, (int) top.getY() - missingStartRows);
            ScanPoint newTop = new ScanPoint(top.getX(), newMinY);
            if (isLeft) {
                newTopLeft = newTop;
            } else {
                newTopRight = newTop;
            }
        }
        if (missingEndRows > 0) {
            ScanPoint bottom = isLeft ? bottomLeft : bottomRight;
            int newMaxY = Math.min(image.getHeight() - 1, (int) bottom.getY() + missingEndRows);
            ScanPoint newBottom = new ScanPoint(bottom.getX(), newMaxY);
            if (isLeft) {
                newBottomLeft = newBottom;
            } else {
                newBottomRight = newBottom;
            }
        }
        return new Metric(image, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
    }

    int getMinX() {
        return minX;
    }

    int getMaxX() {
        return maxX;
    }

    int getStart() {
        return minY;
    }

    int getEnd() {
        return maxY;
    }

    ScanPoint getTopLeft() {
        return topLeft;
    }

    ScanPoint getTopRight() {
        return topRight;
    }

    ScanPoint getBottomLeft() {
        return bottomLeft;
    }

    ScanPoint getBottomRight() {
        return bottomRight;
    }
}
