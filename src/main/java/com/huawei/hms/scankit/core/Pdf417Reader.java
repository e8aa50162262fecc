/*
 * Finds PDF417 symbols in a binarized image and decodes each one into a ScanFrame. The detector
 * returns a bit matrix and eight corner points per symbol. Minimum and maximum codeword widths are
 * estimated from horizontal gaps between those points, and the decoder gets these widths together
 * with four of the points. Afterwards the points are flipped back if the detector worked on a
 * rotated image, and a side with all its points missing is filled from the opposite side. decode
 * keeps only the first result.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.BarcodeReader;
import com.huawei.hms.scankit.aiscan.common.DecodeOption;
import com.huawei.hms.scankit.aiscan.common.DecodeResult;
import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.ArrayList;
import java.util.Map;

public final class Pdf417Reader implements BarcodeReader {
    private static final ScanFrame[] EMPTY_RESULTS = new ScanFrame[0];

    /**
     * Gives 0 when either point is missing, so an absent pair cannot raise the maximum.
     */
    private static int horizontalDistance(ScanPoint point1, ScanPoint point2) {
        return (point1 == null || point2 == null) ? 0 : (int) Math.abs(point1.getX() - point2.getX());
    }

    /**
     * Largest of four gaps: pairs (0,4) and (1,5) as they are, and pairs (6,2) and (7,3) scaled by
     * 17/18 with integer division, so a gap of 36 counts as 34.
     */
    private static int computeMaxWidth(ScanPoint[] points) {
        return Math.max(Math.max(horizontalDistance(points[0], points[4]), (horizontalDistance(points[6], points[2]) * 17) / 18), Math.max(horizontalDistance(points[1], points[5]), (horizontalDistance(points[7], points[3]) * 17) / 18));
    }

    private static ScanFrame[] detectAndDecode(AdaptiveBinarizer adaptiveBinarizer, Map<DecodeOption, ?> map, boolean detectFlag) throws ScanException {
        ArrayList results = new ArrayList();
        // One point array comes back per found symbol, and all of them share one bit matrix.
        DetectorResult detectorResult = Detector.detect(adaptiveBinarizer, map, detectFlag);
        for (ScanPoint[] points : detectorResult.getPoints()) {
            // Points 4 to 7 are passed before any flipping, so the decoder sees them in the
            // detector's coordinates.
            DecodeResult decodeResult = PdfDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], computeMinWidth(points), computeMaxWidth(points), map);
            if (Detector.isRotated()) {
                // Flip the points back into the coordinates of the original image
                for (int i = 0; i < points.length; i++) {
                    if (points[i] != null) {
                        // Mirrors both axes, so in an image 100 pixels wide x = 10 becomes 89;
                        // null points stay null.
                        points[i] = new ScanPoint((float) ((adaptiveBinarizer.getWidth() - 1) - points[i].getX()), (float) ((adaptiveBinarizer.getHeight() - 1) - points[i].getY()));
                    }
                }
            }
            // Checked only after decoding, so an array of the wrong size makes the whole call
            // fail, even if earlier symbols decoded.
            if (points.length != 8) {
                throw ScanException.withMessage(StringDecoder.decodeString("").intern());
            }
            // Fill a missing side from the opposite one
            if (points[0] == null && points[1] == null && points[4] == null && points[5] == null) {
                // Left-side slots 0, 1, 4, 5 take the right-side points from 6, 7, 2, 3.
                points[0] = points[6];
                points[1] = points[7];
                points[4] = points[2];
                points[5] = points[3];
            } else if (points[2] == null && points[3] == null && points[6] == null && points[7] == null) {
                // Right-side slots 2, 3, 6, 7 take the left-side points from 4, 5, 0, 1.
                points[2] = points[4];
                points[3] = points[5];
                points[6] = points[0];
                points[7] = points[1];
            }
            results.add(new ScanFrame(decodeResult.getText(), decodeResult.getRawBytes(), points, BarcodeFormat.PDF_417));
        }
        // Given a zero-length array, toArray allocates a new one of the right size, so the shared
        // EMPTY_RESULTS stays empty.
        return (ScanFrame[]) results.toArray(EMPTY_RESULTS);
    }

    private static int minHorizontalDistance(ScanPoint point1, ScanPoint point2) {
        // A missing point yields Integer.MAX_VALUE instead of 0, the reverse of
        // horizontalDistance, because this result feeds a minimum.
        return (point1 == null || point2 == null) ? Integer.MAX_VALUE : (int) Math.abs(point1.getX() - point2.getX());
    }

    private static int computeMinWidth(ScanPoint[] points) {
        // Same four gaps and 17/18 scaling as computeMaxWidth, but taking the smallest; gaps 40,
        // 36, 50 and 45 give min(40, 34, 50, 42) = 34.
        return Math.min(Math.min(minHorizontalDistance(points[0], points[4]), (minHorizontalDistance(points[6], points[2]) * 17) / 18), Math.min(minHorizontalDistance(points[1], points[5]), (minHorizontalDistance(points[7], points[3]) * 17) / 18));
    }

    @Override
    public ScanFrame decode(AdaptiveBinarizer adaptiveBinarizer, Map<DecodeOption, ?> map) throws ScanException {
        // Detection runs with detectFlag false. Results after the first are dropped, and an empty
        // result or a null first entry ends in a ScanException.
        ScanFrame[] results = detectAndDecode(adaptiveBinarizer, map, false);
        if (results.length == 0 || results[0] == null) {
            throw ScanException.getInstance();
        }
        return results[0];
    }
}
