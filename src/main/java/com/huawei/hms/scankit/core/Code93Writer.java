package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

/**
 * This class generates barcodes in the Code 93 format.
 */
public class Code93Writer extends PatternWriter {

    /**
     * Generates checksum characters.
     *
     * @param contents original data.
     * @param maxWeight maximum weight of the subscript character.
     * @return checksum character index.
     */
    private static int computeCheckChar(String contents, int maxWeight) {
        int weight = 1;
        int sum = 0;
        for (int i = contents.length() - 1; i >= 0; i--) {
            sum += weight * StringDecoder.decodeString("").intern().indexOf(contents.charAt(i));
            weight++;
            if (weight > maxWeight) {
                weight = 1;
            }
        }
        return sum % 47;
    }

    private static int appendPattern(boolean[] target, int pos, int[] pattern) {
        for (int bit : pattern) {
            target[pos++] = bit != 0;
        }
        return 9;
    }

    /**
     * Expands the low nine bits of a pattern into one 0/1 entry per module.
     *
     * @param pattern a digital value written in binary format.
     * @param outputTarget container for storing binary data.
     */
    private static void expandPattern(int pattern, int[] outputTarget) {
        for (int i = 0; i < 9; i++) {
            outputTarget[i] = ((1 << (8 - i)) & pattern) == 0 ? 0 : 1;
        }
    }

    /**
     * Encodes a Code 93 barcode.
     *
     * @param contents specifies the content of the barcode.
     * @param format specifies the format of the barcode.
     * @param width specifies the horizontal width of the image.
     * @param height specifies the vertical height of the image.
     * @param hints specifies additional encoding parameters, which can be {@code Null}.
     * @return the encoded matrix.
     * @throws IllegalArgumentException if the format is not Code 93.
     * @throws WriterException if the barcode cannot be encoded.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.CODE_93) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + format);
        }
        return super.encode(contents, format, width, height, hints);
    }

    /**
     * Encodes contents into a binary array.
     *
     * @param contents specifies the binary bits of the barcode.
     * @return boolean[] containing the binary bits of the barcode.
     * @throws IllegalArgumentException if the content length is > 80.
     * @throws IllegalArgumentException if the symbol is unqualified.
     */
    @Override
    public boolean[] encodeBits(String contents) {
        int length = contents.length();
        if (length > 80) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + length);
        }

        int[] widths = new int[9];
        int codeWidth = (9 * (contents.length() + 2 + 2)) + 1;

        int pos = 0;
        expandPattern(PatternTable.PATTERNS[47], widths);
        boolean[] result = new boolean[codeWidth];
        pos += appendPattern(result, pos, widths);

        String alphabet = StringDecoder.decodeString("").intern();
        for (int i = 0; i < length; i++) {
            int indexInString = alphabet.indexOf(contents.charAt(i));
            if (indexInString >= 0) {
                expandPattern(PatternTable.PATTERNS[indexInString], widths);
                pos += appendPattern(result, pos, widths);
            } else {
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
            }
        }

        int check1 = computeCheckChar(contents, 20);
        expandPattern(PatternTable.PATTERNS[check1], widths);
        pos += appendPattern(result, pos, widths);

        int check2 = computeCheckChar(contents + alphabet.charAt(check1), 15);
        expandPattern(PatternTable.PATTERNS[check2], widths);
        pos += appendPattern(result, pos, widths);

        expandPattern(PatternTable.PATTERNS[47], widths);
        pos += appendPattern(result, pos, widths);
        result[pos] = true;

        return result;
    }
}
