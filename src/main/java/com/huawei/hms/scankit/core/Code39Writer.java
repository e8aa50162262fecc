/*
 * Encodes text into a Code 39 pattern of narrow and wide modules stored as a boolean array. Matrix
 * requests go through the inherited encoder only for the CODE_39 format. Each character is looked
 * up in a decoded alphabet and its Code39Table entry is expanded into nine element widths. A
 * one-module gap follows each character, and the same start/stop pattern is written at both ends.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

public final class Code39Writer extends PatternWriter {
    /**
     * Reads the low nine bits of the value from most significant to least, giving width 2 for a
     * set bit and 1 otherwise. For example, 148 gives 1,2,1,1,2,1,2,1,1, which sums to 12.
     */
    private static void setElementWidths(int indexInString, int[] widths) {
        int i = 0;
        while (i < 9) {
            widths[i] = ((1 << (8 - i)) & indexInString) == 0 ? 1 : 2;
            i++;
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        // Any other format is rejected, with the format appended to the exception message.
        if (format == BarcodeFormat.CODE_39) {
            return super.encode(contents, format, width, height, hints);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decodeString("").intern());
        sb.append(format);
        throw new IllegalArgumentException(sb.toString());
    }

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        if (length > 80) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decodeString("").intern());
            sb.append(length);
            throw new IllegalArgumentException(sb.toString());
        }
        int[] widths = new int[9];
        // The 25 covers the start pattern (12), its gap (1) and the stop pattern (12). length adds
        // one gap per character, and the loop then adds each character's nine widths.
        int codeWidth = length + 25;
        String ALPHABET_STRING = StringDecoder.decodeString("").intern();
        for (int index = 0; index < length; index++) {
            int indexInString = ALPHABET_STRING.indexOf(contents.charAt(index));
            // A character outside the alphabet throws before the result array is allocated.
            if (indexInString >= 0) {
                setElementWidths(Code39Table.CHARACTER_ENCODINGS[indexInString], widths);
                for (int i : widths) {
                    codeWidth += i;
                }
            } else {
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
            }
        }
        boolean[] result = new boolean[codeWidth];
        // start/stop character pattern
        setElementWidths(148, widths);
        // Each appendPattern return value moves pos forward so that the next pattern starts
        // directly after it.
        int pos = 0 + appendPattern(result, 0, widths, true);
        pos += appendPattern(result, pos, new int[]{1}, false);
        for (int index2 = 0; index2 < length; index2++) {
            setElementWidths(Code39Table.CHARACTER_ENCODINGS[ALPHABET_STRING.indexOf(contents.charAt(index2))], widths);
            pos += appendPattern(result, pos, widths, true);
            pos += appendPattern(result, pos, new int[]{1}, false);
        }
        setElementWidths(148, widths);
        // No gap follows the stop pattern, which matches the 25 used when sizing the array.
        appendPattern(result, pos, widths, true);
        return result;
    }
}
