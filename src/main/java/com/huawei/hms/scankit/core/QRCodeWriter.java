/*
 * Checks the request and reads error-correction level, margin and charset from optional hints. It
 * then has QrEncoder build the module matrix, scales that matrix by a whole-number factor and
 * centres it in a BitMatrix at least as large as the requested size.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

/**
 * QR Code writer: encodes with {@link QrEncoder} and scales the symbol and its quiet zone to the requested size.
 */
public final class QRCodeWriter implements BarcodeWriter {
    private static final int QUIET_ZONE_SIZE = 4;

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents == null || contents.isEmpty()) {
            throw new IllegalArgumentException();
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException();
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        // With no hints, the level is L, the margin is four modules, and the charset stays null,
        // which leaves the choice to QrEncoder. Hint values are read through toString, so either
        // an enum constant or its name works; an unknown name makes valueOf throw, and a
        // non-numeric margin makes parseInt throw.
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        int quietZone = QUIET_ZONE_SIZE;
        String charset = null;
        if (hints != null) {
            if (hints.get(EncodeHintType.ERROR_CORRECTION) != null) {
                level = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.get(EncodeHintType.MARGIN) != null) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
            if (hints.get(EncodeHintType.CHARACTER_SET) != null) {
                charset = hints.get(EncodeHintType.CHARACTER_SET).toString();
            }
        }
        QRCode code = QrEncoder.encode(contents, level, charset);
        return renderResult(code.getMatrix(), width, height, quietZone);
    }

    private static BitMatrix renderResult(ByteMatrix input, int width, int height, int quietZone) {
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + quietZone * 2;
        int qrHeight = inputHeight + quietZone * 2;
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);
        // The scale is the largest whole factor that fits symbol plus margin in both directions.
        // For example, a 21-module symbol with margin 4 is 29 wide, so a 200x200 request gives
        // multiple 6. A request smaller than 29 grows the output to 29 with multiple 1.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding is measured against the symbol without its margin, so the quiet zone ends up
        // inside the padding: in the 200-wide case it is (200 - 126) / 2 = 37.
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        int topPadding = (outputHeight - inputHeight * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }
}
