package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

/**
 * Base of the 1-D writers: a row of modules rendered with side margins and repeated to the height.
 */
public abstract class PatternWriter implements BarcodeWriter {
    /**
     * Writes runs of the given widths, alternating colours from startColor; returns the modules written.
     */
    public static int appendPattern(boolean[] target, int pos, int[] widths, boolean startColor) {
        boolean color = startColor;
        int numAdded = 0;
        for (int len : widths) {
            for (int j = 0; j < len; j++) {
                target[pos++] = color;
            }
            numAdded += len;
            color = !color;
        }
        return numAdded;
    }

    static int getMargin(Map<EncodeHintType, ?> hints, int defaultMargin) {
        if (hints != null && hints.get(EncodeHintType.MARGIN) != null) {
            return Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }
        return defaultMargin;
    }

    /**
     * One row of code with sideMargin modules each side, scaled by a whole factor to at least width, centred.
     */
    static BitMatrix renderResult(boolean[] code, int width, int height, int sideMargin) {
        int inputWidth = code.length;
        int fullWidth = inputWidth + sideMargin * 2;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (code[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents == null || contents.isEmpty()) {
            throw new IllegalArgumentException();
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        return renderResult(encode(contents), width, height, getMargin(hints, getDefaultMargin()));
    }

    /**
     * The modules of the symbol, true for a bar.
     */
    public boolean[] encode(String contents) {
        return encodeBits(contents);
    }

    public boolean[] encodeBits(String contents) {
        throw new UnsupportedOperationException();
    }

    int getDefaultMargin() {
        return 10;
    }
}
