/*
 * Encodes text as an Aztec symbol bitmap. encode reads the charset, error correction, layers and
 * margin hints. createMatrix rejects any other format and has SymbolEncoder encode the text's
 * bytes. renderMatrix then scales the encoded modules by a whole-number factor and centers them in
 * the output.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class MatrixWriter implements BarcodeWriter {
    /**
     * The output size is the larger of the requested size and the symbol plus a margin on each
     * side, and each module becomes a square of scale pixels. Example: a 21x21 symbol with margin
     * 4 needs 29; at 100x100 the scale is 100 / 29 = 3, so the symbol spans 63 pixels and starts
     * at (100 - 63) / 2 = 18.
     */
    private static BitMatrix renderMatrix(EncodedSymbol symbol, int width, int height, int margin) {
        BitMatrix input = symbol.getMatrix();
        if (input != null) {
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            int quietZone = margin * 2;
            int paddedWidth = inputWidth + quietZone;
            int paddedHeight = inputHeight + quietZone;
            // If the request is smaller than the padded symbol, the output grows to the padded
            // size, the scale drops to 1, and the padding equals the margin.
            int max = Math.max(width, paddedWidth);
            int max2 = Math.max(height, paddedHeight);
            int min = Math.min(max / paddedWidth, max2 / paddedHeight);
            int leftPadding = (max - (inputWidth * min)) / 2;
            int topPadding = (max2 - (inputHeight * min)) / 2;
            BitMatrix bitMatrix = new BitMatrix(max, max2);
            int inputY = 0;
            int outputY = topPadding;
            while (inputY < inputHeight) {
                int inputX = 0;
                int outputX = leftPadding;
                while (inputX < inputWidth) {
                    if (input.get(inputX, inputY)) {
                        bitMatrix.setRegion(outputX, outputY, min, min);
                    }
                    inputX++;
                    outputX += min;
                }
                inputY++;
                outputY += min;
            }
            return bitMatrix;
        }
        // Thrown when the encoder returned no matrix.
        throw new IllegalStateException();
    }

    private static BitMatrix createMatrix(String contents, BarcodeFormat barcodeFormat, int width, int height, Charset charset, int errorCorrection, int layers, int margin) {
        if (barcodeFormat == BarcodeFormat.AZTEC) {
            return renderMatrix(SymbolEncoder.encode(contents.getBytes(charset), errorCorrection, layers), width, height, margin);
        }
        // Only AZTEC is supported; the exception message names the rejected format.
        throw new IllegalArgumentException(new StringBuilder().append(StringDecoder.decodeString("").intern()).append(barcodeFormat).toString());
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> map) {
        Charset defaultCharset;
        // Defaults apply when no hint overrides them: error correction 33, margin 4, layers 0, and
        // ISO-8859-1 text bytes.
        int errorCorrection = 33;
        int margin = 4;
        int layers = 0;
        if (map != null) {
            if (map.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Charset.forName throws for an unknown or illegal name, so a bad charset hint
                // fails the call.
                defaultCharset = Charset.forName(map.get(EncodeHintType.CHARACTER_SET).toString());
            } else {
                defaultCharset = StandardCharsets.ISO_8859_1;
            }
            if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                try {
                    // A non-numeric hint makes parseInt throw NumberFormatException, which
                    // propagates to the caller.
                    errorCorrection = Integer.parseInt(map.get(EncodeHintType.ERROR_CORRECTION).toString());
                } catch (Exception e) {
                    throw e;
                }
            }
            if (map.containsKey(EncodeHintType.LAYERS)) {
                try {
                    layers = Integer.parseInt(map.get(EncodeHintType.LAYERS).toString());
                } catch (Exception e2) {
                    throw e2;
                }
            }
            if (map.containsKey(EncodeHintType.MARGIN)) {
                try {
                    margin = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
                } catch (Exception e3) {
                    throw e3;
                }
            }
        } else {
            defaultCharset = StandardCharsets.ISO_8859_1;
        }
        return createMatrix(contents, barcodeFormat, width, height, defaultCharset, errorCorrection, layers, margin);
    }
}
