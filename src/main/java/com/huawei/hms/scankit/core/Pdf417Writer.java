/*
 * Encodes text as a PDF417 bitmap. encode checks the format and turns optional hints into encoder
 * settings, a margin (default 30) and an error-correction level (default 2). encodeAndScale runs
 * the encoder and picks one integer scale that fits the requested width and height. buildMatrix
 * then copies the scaled modules into a BitMatrix with the margin on every side.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements BarcodeWriter {
    /**
     * Rows are written bottom-up: the first array row goes to y = height - margin - 1. Example: 10
     * rows with margin 30 give height 70, with the first row at y=39 and the last at y=30. Only
     * cells equal to 1 are set, after clear has made everything white.
     */
    private static BitMatrix buildMatrix(byte[][] bArr, int i) {
        BitMatrix bitMatrix = new BitMatrix((i * 2) + bArr[0].length, (i * 2) + bArr.length);
        bitMatrix.clear();
        int height = (bitMatrix.getHeight() - i) - 1;
        for (byte[] bArr2 : bArr) {
            for (int i2 = 0; i2 < bArr[0].length; i2++) {
                if (bArr2[i2] == 1) {
                    bitMatrix.set(i2 + i, height);
                }
            }
            height--;
        }
        return bitMatrix;
    }

    private static BitMatrix encodeAndScale(Pdf417Encoder encoder, String str, int i, int i2, int i3, int i4) throws WriterException {
        encoder.encode(str, i);
        // The base matrix has modules 1 pixel wide and rows 4 pixels tall.
        byte[][] scaled = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        int length = i2 / scaled[0].length;
        int length2 = i3 / scaled.length;
        // The scale is the smaller integer ratio. Example: 400/100 columns = 4 and 200/40 rows = 5
        // give 4, so modules become 4×16. At 1 or less the 1×4 matrix is kept even if it exceeds
        // the request. The margin is added outside the fit.
        int i5 = length > length2 ? length2 : length;
        if (i5 > 1) {
            scaled = encoder.getBarcodeMatrix().getScaledMatrix(i5, i5 * 4);
        }
        return buildMatrix(scaled, i4);
    }

    @Override // com.huawei.hms.scankit.core.BarcodeWriter
    public BitMatrix encode(String str, BarcodeFormat barcodeFormat, int i, int i2, Map<EncodeHintType, ?> map) throws WriterException {
        int i3;
        int i4;
        if (barcodeFormat != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + barcodeFormat);
        }
        Pdf417Encoder encoder = new Pdf417Encoder();
        int i5 = 30;
        i3 = 2;
        // Without hints, margin 30 and level 2 apply. An unknown compaction name, a non-numeric
        // margin or level, or an unknown charset throws. A compact value other than "true" in any
        // case is read as false.
        if (map != null) {
            if (map.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(map.get(EncodeHintType.PDF417_COMPACT).toString()).booleanValue());
            }
            if (map.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(map.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) map.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMinCols(), dimensions.getMinRows(), dimensions.getMaxCols(), dimensions.getMaxRows());
            }
            if (map.containsKey(EncodeHintType.MARGIN)) {
                try {
                    i5 = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
                } catch (Exception e) {
                    throw e;
                }
            }
            if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                try {
                    i4 = Integer.parseInt(map.get(EncodeHintType.ERROR_CORRECTION).toString());
                } catch (Exception e2) {
                    throw e2;
                }
            } else {
                i4 = 2;
            }
            if (map.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(map.get(EncodeHintType.CHARACTER_SET).toString()));
            }
            // The level is taken from hints only inside this branch; otherwise the initial 2
            // stands.
            i3 = i4;
        }
        return encodeAndScale(encoder, str, i3, i, i2, i5);
    }
}
