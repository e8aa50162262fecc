/*
 * Finds code regions in a frame and moves their points between the full image and upright crops of
 * each region. detectCodes runs a new CodeDetector over the resized image's bytes and returns its
 * regions. extractRegion crops one region, and rotateImage turns that crop upright, storing crop
 * offsets and a five-value transform on the DetectedRegion. locateCorners tightens a frame's rows
 * from transition counts in a BitMatrix. mapPoints and rotatePoint read the stored offsets and
 * transform, so a region must pass through extractRegion before its points are mapped.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanImage;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;
import com.huawei.hms.scankit.util.LoadOpencvJNIUtil;

import java.util.List;

public class ScanDetector {
    /**
     * Holds the crop made by the latest extractRegion call; it is static, so every call overwrites
     * it.
     */
    private static AdaptiveBinarizer sourceImage;
    /**
     * Replaced by a new detector on every detectCodes call; its results list is what that call
     * returns.
     */
    private static CodeDetector processor;

    // Maps a point of the rotated crop back into the coordinates of the original image.
    private static ScanPoint rotatePoint(float x, float y, DetectedRegion codeBox) {
        // Needs the five values written by rotateImage: canvas centre in [0] and [1], padding in
        // [2] and [3], angle in radians in [4]. Any other transform returns the point unchanged,
        // without the region offsets.
        if (codeBox.transform != null && codeBox.transform.length == 5) {
            // Rotating by the negated angle about the canvas centre undoes the crop rotation. With
            // transform {60,40,10,0,0} and offsets (100,50), point (30,20) stays (30,20), loses
            // the padding to become (20,20), and ends at (120,70).
            float angle = -codeBox.transform[4];
            int originX = (int)((double)(x - codeBox.transform[0]) * Math.cos((double)angle) + (double)(y - codeBox.transform[1]) * Math.sin((double)angle) + (double)codeBox.transform[0]);
            int originY = (int)(-(double)(x - codeBox.transform[0]) * Math.sin((double)angle) + (double)(y - codeBox.transform[1]) * Math.cos((double)angle) + (double)codeBox.transform[1]);
            // The int casts above truncate, so the result lands on whole pixels before the padding
            // is removed and the region's offset in the full image is added.
            float resultX = originX - codeBox.transform[2];
            float resultY = originY - codeBox.transform[3];
            return new ScanPoint(resultX + codeBox.offsetX, resultY + codeBox.offsetY);
        } else {
            return new ScanPoint(x, y);
        }
    }

    /**
     * Passes the raw bytes of the image behind the binarizer with its size, scale and both flags,
     * and returns the new detector's results list as it stands.
     */
    public static List<DetectedRegion> detectCodes(boolean multiple, AdaptiveBinarizer resizedImage, int scale, boolean newScan) {

        int imageHeight = resizedImage.getHeight();
        int imageWidth = resizedImage.getWidth();
        byte[] imageBytes = resizedImage.getSource().getImage().getBytes();
        processor = new CodeDetector();
        processor.detect(multiple, imageBytes, imageWidth, imageHeight, scale, newScan);
        return processor.results;
    }

    private static void rotateImage(AdaptiveBinarizer resizedImageZone, float useAngle, DetectedRegion codeBox, float[] rotatedBox) {
        float angleRadians = (float)Math.toRadians((double)useAngle);
        // Bounding box of a rotatedWidth by rotatedHeight crop turned by useAngle degrees. For a
        // 100 by 50 crop at 90 degrees this gives newHeight 100 and newWidth 50.
        int newHeight = (int)(codeBox.rotatedWidth * Math.abs(Math.sin((double)angleRadians)) + codeBox.rotatedHeight * Math.abs(Math.cos((double)angleRadians)));
        int newWidth = (int)(codeBox.rotatedHeight * Math.abs(Math.sin((double)angleRadians)) + codeBox.rotatedWidth * Math.abs(Math.cos((double)angleRadians)));
        // Writes in place into the transform array that rotatePoint reads. In the 90 degree
        // example it becomes {25, 50, -25, 25, pi/2}.
        codeBox.transform[0] = (float)newWidth * 0.5F;
        codeBox.transform[1] = (float)newHeight * 0.5F;
        codeBox.transform[2] = (float)(newWidth - codeBox.rotatedWidth) * 0.5F;
        codeBox.transform[3] = (float)(newHeight - codeBox.rotatedHeight) * 0.5F;
        codeBox.transform[4] = angleRadians;
        // With no rotation the whole crop is reused with zero crop offsets, and the transform
        // above reduces rotatePoint to adding the region offsets.
        if (useAngle == 0.0F) {
            codeBox.cropOffsetX = 0;
            codeBox.cropOffsetY = 0;
            codeBox.croppedSource = resizedImageZone;
        } else {
            // The native rotation takes the height before the width for both the source and the
            // target size. It returns pixels for a newWidth by newHeight canvas, which the
            // ScanImage below wraps.
            byte[] rotatedImage = LoadOpencvJNIUtil.imageRotate(resizedImageZone.getSource().getImage().getBytes(), codeBox.rotatedHeight, codeBox.rotatedWidth, newHeight, newWidth, useAngle, 1.0);
            ImageSource rotatedSource = new ImageSource(new ScanImage(rotatedImage, newWidth, newHeight, 0, 0, newWidth, newHeight, false));
            AdaptiveBinarizer candidateResult = new AdaptiveBinarizer(rotatedSource);
            float baseExtent;
            float lengthRange;
            // For types 3 and 4 on a landscape canvas the shorter box side becomes the crop width.
            // Every other case uses the longer side as the width and the shorter side as the
            // height.
            if ((codeBox.getType() == 3.0F || codeBox.getType() == 4.0F) && candidateResult.getWidth() > candidateResult.getHeight()) {
                baseExtent = Math.min(rotatedBox[2], rotatedBox[3]);
                lengthRange = Math.max(rotatedBox[2], rotatedBox[3]);
            } else {
                baseExtent = Math.max(rotatedBox[2], rotatedBox[3]);
                lengthRange = Math.min(rotatedBox[2], rotatedBox[3]);
            }

            // Centres a baseExtent by lengthRange window on the canvas, clamps the offsets at 0
            // and the size at the canvas edge. For a 50 by 100 canvas with sides 80 and 40:
            // offsets (0,30), size 50 by 40.
            codeBox.cropOffsetX = (int)Math.max((double)newWidth * 0.5 - (double)baseExtent * 0.5, 0.0);
            codeBox.cropOffsetY = (int)Math.max((double)newHeight * 0.5 - (double)lengthRange * 0.5, 0.0);
            int resultWidth = Math.min(newWidth - codeBox.cropOffsetX, (int)baseExtent);
            int resultHeight = Math.min(newHeight - codeBox.cropOffsetY, (int)lengthRange);

            codeBox.croppedSource = candidateResult.crop(codeBox.cropOffsetX, codeBox.cropOffsetY, resultWidth, resultHeight);
        }
    }


    /**
     * Builds an axis-aligned box spanning the x range of corners 0 and 1, using corner 0's y as
     * the row to scan. The rows come from findBoundaryRange, then the frame's corners are replaced
     * with the box, mapped to original coordinates when a region is given.
     */
    public static void locateCorners(BitMatrix referenceTile, ScanFrame roiFrame, float scaleFactor, DetectedRegion iconCodeBox) {
        ScanPoint[] orig = roiFrame.getCorners();
        float left = Math.min(orig[0].getX(), orig[1].getX());
        float right = Math.max(orig[0].getX(), orig[1].getX());
        float top = orig[0].getY();
        // Clamps right and top to the last column and row, so comparisons at x+1 stay inside the
        // tile. left is not clamped.
        right = right > (float)(referenceTile.getWidth() - 1) ? (float)(referenceTile.getWidth() - 1) : right;
        top = top > (float)(referenceTile.getHeight() - 1) ? (float)(referenceTile.getHeight() - 1) : top;
        int height = referenceTile.getHeight();
        // Filled by findBoundaryRange with one filtered transition count per row.
        int[] rowTransitions = new int[height];
        int upper,lower;
        try {
            int[] bounds = findBoundaryRange(referenceTile, orig, left, right, top, height, rowTransitions);
            upper = bounds[0];
            lower = bounds[1];

        } catch (IndexOutOfBoundsException e) {
            upper = (int)orig[0].getY();
            lower = (int)orig[0].getY();
        }

        // Corner order is top-left, top-right, bottom-right, bottom-left.
        ScanPoint[] newCorners = new ScanPoint[]{
            new ScanPoint(left, (float)upper),
            new ScanPoint(right, (float)upper),
            new ScanPoint(right, (float)lower),
            new ScanPoint(left, (float)lower)
        };

        if (iconCodeBox != null) {
            mapPoints(newCorners, scaleFactor, iconCodeBox);
        }

        roiFrame.clear();
        roiFrame.setCorners(newCorners);
    }
    /**
     * Rewrites the array in place. Each point is scaled, shifted by the crop offset inside the
     * rotated canvas, then rotated back and shifted by the region offset. A null region or null
     * array leaves everything unchanged.
     */
    public static void mapPoints(ScanPoint[] inputScanPoints, float scale, DetectedRegion codeBox) {
        if (codeBox == null) {
            return;
        }
        if (inputScanPoints != null) {
            for (int i = 0; i < inputScanPoints.length; i++) {
                inputScanPoints[i] = rotatePoint(inputScanPoints[i].getX() * scale + (float) codeBox.cropOffsetX,
                    inputScanPoints[i].getY() * scale + (float) codeBox.cropOffsetY, codeBox);
            }
        }
    }
    /**
     * Reads the box centre and size. When useRotated is set, the top-left corner is the centre
     * minus half the size, clamped at 0, and types 11 and 0 are never rotated. Otherwise the
     * region's left and top are used. The crop is clamped to the image, and rotateImage then fills
     * croppedSource and the transform. The method returns true whenever it does not throw.
     */
    public static boolean extractRegion(boolean useRotated, AdaptiveBinarizer image, DetectedRegion codeBox) throws ScanException {
        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();
        float[] corners = new float[]{codeBox.getCenterX(), codeBox.getCenterY(), codeBox.getBoxWidth(), codeBox.getBoxHeight()};
        float angle;
        if (useRotated) {
            codeBox.maxSide = Math.max(codeBox.getRawWidth(), codeBox.getRawHeight());
            codeBox.minSide = Math.min(codeBox.getRawWidth(), codeBox.getRawHeight());
            angle = codeBox.getAngle();
            if (codeBox.getType() == 11.0F || codeBox.getType() == 0.0F) {
                angle = 0.0F;
            }

            codeBox.maxSize = Math.max(corners[2], corners[3]);
            // Example: centre (120,80) with box 60 by 40 gives offsets (90,60).
            codeBox.offsetX = (int)Math.max((double)corners[0] - (double)corners[2] * 0.5, 0.0);
            codeBox.offsetY = (int)Math.max((double)corners[1] - (double)corners[3] * 0.5, 0.0);
        } else {
            angle = codeBox.getAngle();
            codeBox.maxSize = Math.max(corners[2], corners[3]);
            codeBox.offsetX = (int)codeBox.getLeft();
            codeBox.offsetY = (int)codeBox.getTop();
        }
        codeBox.rotatedWidth = Math.min(imageWidth - codeBox.offsetX, (int)corners[2]);
        codeBox.rotatedHeight = Math.min(imageHeight - codeBox.offsetY, (int)corners[3]);
        // A size of zero or less arises when the offset lies at or past the image edge, or the box
        // is under one pixel; that case throws.
        if (codeBox.rotatedWidth > 0 && codeBox.rotatedHeight > 0) {
            sourceImage = image.crop(codeBox.offsetX, codeBox.offsetY, codeBox.rotatedWidth, codeBox.rotatedHeight);
            rotateImage(sourceImage, angle, codeBox, corners);
            return true;
        } else {
            throw ScanException.create(StringDecoder.decodeString("").intern());
        }
    }

    // Finds the rows around centerY whose transition count stays at or above the average.
    private static int[] findBoundaryRange(BitMatrix image, ScanPoint[] corners, float left, float right, float centerY, int height, int[] transitions) {
        // Reference count of value changes along row centerY between columns top and bottom, which
        // here come from left and right.
        int areaChanges = 0;
        int transitionThreshold = 0;
        int top = (int)left;
        int bottom = (int)right - 1;
        for (int i = top; i < bottom; ++i) {
            if (image.get(i, (int) centerY) != image.get(i + 1, (int) centerY)) {
                ++areaChanges;
            }
        }
        for(int y = 0; y < height; ++y) {
            int count = 0;
            int x = top;
            for(int endX = bottom; x < endX; ++x) {
                if(image.get(x, y) != image.get(x + 1, y)) {
                    ++count;
                }
            }
            // Drops rows whose count falls outside 0.5 to 1.5 times the reference. With a
            // reference of 10, counts 16 and 4 become 0 and 12 is kept. A reference of 0 zeroes
            // every row and leads to the fallback.
            if (count > 1.5f * areaChanges) {
                count = 0;
            }
            if (count < areaChanges * 0.5f) {
                count = 0;
            }
            transitions[y] = count;
            // Ends as the largest kept count, used below to scale rows to 0..1.
            if (transitions[y] > transitionThreshold) {
                transitionThreshold = transitions[y];
            }
        }
        int minRow = 0;
        int maxRow = 0;
        if (transitionThreshold > 0) {
            float[] normalTransition = new float[height];
            for(int y = 0; y < height; ++y) {
                normalTransition[y] = (float)transitions[y] / (float)transitionThreshold;
            }
            float sum = 0.0f;
            for(int y = 0; y < height; ++y) {
                sum += normalTransition[y];
            }
            // The threshold is the mean of the scaled rows.
            float thresh = sum / height;
            if (thresh > 1) {
                thresh = 0.99f;
            }
            // Walks up from the centre row while rows stay at or above the mean; minRow stops on
            // the first row below it, or 0 past the top.
            minRow = (int)centerY;
            while(minRow >= 0) {
                if (normalTransition[minRow] < thresh) {
                    break;
                }
                --minRow;
            }
            if (minRow < 0) {
                minRow = 0;
            }
            // Walks down the same way; running off the bottom sets maxRow to 0.
            maxRow = (int)centerY;
            while(maxRow < height) {
                if (normalTransition[maxRow] < thresh) {
                    break;
                }
                ++maxRow;
            }
            if (maxRow >= height) {
                maxRow = 0;
            }
        }
        // Fallback of 10 rows either side of corner 0, clamped to the tile. A corner at y 5 in a
        // 100-row tile gives rows 0 to 15.
        if (minRow == 0 && maxRow == 0) {
            minRow = (int) corners[0].getY() - 10;
            if (minRow < 0) {
                minRow = 0;
            }

            maxRow = (int)corners[0].getY() + 10;
            if (maxRow > height - 1) {
                maxRow = height - 1;
            }
        }
        return new int[]{minRow, maxRow};
    }
}
