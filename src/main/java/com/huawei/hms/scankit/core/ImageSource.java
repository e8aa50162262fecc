/*
 * Turns luminance into black and white bits in two ways. getBlackRow thresholds one row at a
 * single black point estimated from that row's 32-bucket histogram. getBlackMatrix uses the same
 * global estimate for images under 40 pixels wide or tall. Otherwise it computes a black point per
 * 8x8 block, then thresholds each block at the mean of the 5x5 blocks around it.
 * estimateBlackPoint throws ScanException when the histogram lacks two well-separated peaks, so
 * flat rows and small flat images fail instead of getting a threshold.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanImage;

/**
 * Binarizer with local thresholds: the image is cut in 8x8 blocks, each thresholded by the average of the 5x5 blocks
 * around it; small images and single rows use one threshold from the luminance histogram.
 */
public final class ImageSource extends Binarizer {
    private static final int BLOCK_SIZE = 8;
    private static final int MIN_DYNAMIC_RANGE = 24;

    public ImageSource(ScanImage source) {
        super(source);
    }

    @Override
    public Binarizer createBinarizer(ScanImage source) {
        return new ImageSource(source);
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) throws ScanException {
        int width = getWidth();
        // A caller's row is reused when wide enough; it is cleared because only black pixels are
        // set below.
        if (row == null || row.getSize() < width) {
            row = new BitArray(width);
        } else {
            row.clearAll();
        }
        byte[] luminances = getLuminanceSource().getRow(y, new byte[width]);
        int[] histogram = new int[32];
        for (int x = 0; x < width; x++) {
            // The bucket is the top five bits of the luminance, e.g. 200 falls in bucket 25.
            histogram[(luminances[x] & 0xff) >> 3]++;
        }
        int blackPoint = estimateBlackPoint(histogram);
        for (int x = 0; x < width; x++) {
            // Only pixels strictly darker than the black point become black.
            if ((luminances[x] & 0xff) < blackPoint) {
                row.set(x);
            }
        }
        return row;
    }

    @Override
    public BitMatrix getBlackMatrix() throws ScanException {
        int width = getWidth();
        int height = getHeight();
        byte[] luminances = getLuminanceSource().getMatrix();
        BitMatrix matrix = new BitMatrix(width, height);
        if (width < 40 || height < 40) {
            int[] histogram = new int[32];
            for (byte b : luminances) {
                histogram[(b & 0xff) >> 3]++;
            }
            int blackPoint = estimateBlackPoint(histogram);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if ((luminances[y * width + x] & 0xff) < blackPoint) {
                        matrix.set(x, y);
                    }
                }
            }
            return matrix;
        }
        int subWidth = (width + BLOCK_SIZE - 1) / BLOCK_SIZE;
        int subHeight = (height + BLOCK_SIZE - 1) / BLOCK_SIZE;
        int[][] blackPoints = new int[subHeight][subWidth];
        for (int by = 0; by < subHeight; by++) {
            // Clamping keeps the last block inside the image: a width of 100 gives 13 blocks, and
            // the last one starts at 92 rather than 96, overlapping its neighbour.
            int yoffset = Math.min(by * BLOCK_SIZE, height - BLOCK_SIZE);
            for (int bx = 0; bx < subWidth; bx++) {
                int xoffset = Math.min(bx * BLOCK_SIZE, width - BLOCK_SIZE);
                int sum = 0;
                int min = 0xFF;
                int max = 0;
                for (int yy = 0; yy < BLOCK_SIZE; yy++) {
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        int pixel = luminances[(yoffset + yy) * width + xoffset + xx] & 0xFF;
                        sum += pixel;
                        min = Math.min(min, pixel);
                        max = Math.max(max, pixel);
                    }
                }
                // A block has 64 pixels, so shifting by 6 divides the sum by 64.
                int average = sum >> 6;
                // In a low-contrast block, half the minimum would leave every pixel white. If the
                // blocks above and to the left (left counted twice) average above the minimum,
                // that average is used instead, so a flat dark block in a dark region stays black,
                // e.g. min 30 and neighbours 100 give 100.
                if (max - min <= MIN_DYNAMIC_RANGE) {
                    average = min / 2;
                    if (by > 0 && bx > 0) {
                        // Only blocks above and to the left are read, since blocks are filled row
                        // by row and later ones are still zero.
                        int neighbours = (blackPoints[by - 1][bx] + 2 * blackPoints[by][bx - 1]
                            + blackPoints[by - 1][bx - 1]) / 4;
                        if (min < neighbours) {
                            average = neighbours;
                        }
                    }
                }
                blackPoints[by][bx] = average;
            }
        }
        for (int by = 0; by < subHeight; by++) {
            int yoffset = Math.min(by * BLOCK_SIZE, height - BLOCK_SIZE);
            // The window centre is clamped to between 2 and subHeight - 3, so the 5x5 window stays
            // in the grid; images of at least 40 pixels have at least 5 blocks, so block 0
            // averages blocks 0 to 4.
            int top = Math.max(2, Math.min(by, subHeight - 3));
            for (int bx = 0; bx < subWidth; bx++) {
                int xoffset = Math.min(bx * BLOCK_SIZE, width - BLOCK_SIZE);
                int left = Math.max(2, Math.min(bx, subWidth - 3));
                int sum = 0;
                int count = 0;
                for (int z = -2; z <= 2; z++) {
                    int row = top + z;
                    if (row < 0 || row >= subHeight) {
                        continue;
                    }
                    for (int w = -2; w <= 2; w++) {
                        int col = left + w;
                        if (col >= 0 && col < subWidth) {
                            sum += blackPoints[row][col];
                            count++;
                        }
                    }
                }
                // The local paths use less-or-equal, unlike the strict comparison of the global
                // paths; Math.max guards the division.
                int threshold = sum / Math.max(1, count);
                for (int yy = 0; yy < BLOCK_SIZE; yy++) {
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        if ((luminances[(yoffset + yy) * width + xoffset + xx] & 0xFF) <= threshold) {
                            matrix.set(xoffset + xx, yoffset + yy);
                        }
                    }
                }
            }
        }
        return matrix;
    }

    /**
     * The valley between the two highest separated peaks of a 32-bucket histogram, scaled back to 0-255.
     */
    private static int estimateBlackPoint(int[] buckets) throws ScanException {
        int numBuckets = buckets.length;
        int maxBucketCount = 0;
        int firstPeak = 0;
        for (int x = 0; x < numBuckets; x++) {
            if (buckets[x] > maxBucketCount) {
                firstPeak = x;
                maxBucketCount = buckets[x];
            }
        }
        // Scoring by count times squared distance from the tallest bucket favours a tall peak far
        // away; when the tallest bucket itself wins, its distance of zero gives it score 0.
        int secondPeak = 0;
        int secondPeakScore = 0;
        for (int x = 0; x < numBuckets; x++) {
            int distance = x - firstPeak;
            int score = buckets[x] * distance * distance;
            if (score > secondPeakScore) {
                secondPeak = x;
                secondPeakScore = score;
            }
        }
        if (firstPeak > secondPeak) {
            int temp = firstPeak;
            firstPeak = secondPeak;
            secondPeak = temp;
        }
        // Peaks two buckets or less apart (32 / 16) are treated as one tone.
        if (secondPeak - firstPeak <= numBuckets / 16) {
            throw ScanException.getInstance();
        }
        int bestValley = secondPeak - 1;
        int bestValleyScore = -1;
        // The valley score favours low counts, distance from the first peak (squared) and distance
        // from the second, so the threshold leans toward the second peak.
        for (int x = secondPeak - 1; x > firstPeak; x--) {
            int fromFirst = x - firstPeak;
            int score = fromFirst * fromFirst * (secondPeak - x) * (maxBucketCount - buckets[x]);
            if (score > bestValleyScore) {
                bestValley = x;
                bestValleyScore = score;
            }
        }
        // Bucket back to luminance, e.g. bucket 12 is 96.
        return bestValley << 3;
    }
}
