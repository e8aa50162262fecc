/*
 * Encodes a 12- or 13-digit string as an EAN-13 module array of 95 booleans. The input is brought
 * to 13 digits, and its first digit picks a parity mask from vb.h. PatternWriter.appendPattern
 * then writes Fb.a_3, six left digits, Fb.b, six right digits and Fb.a_3 again, advancing one
 * shared write position. The encode override accepts only EAN_13.
 */
package com.huawei.hms.scankit.p;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.core.PatternWriter;

import java.util.Map;

public final class Sd extends Xd {
    @Override
    public bb a(String str, BarcodeFormat barcodeFormat, int width, int height, Map<ke, ?> map) throws WriterException {
        if (barcodeFormat == BarcodeFormat.EAN_13) {
            return super.a(str, barcodeFormat, width, height, map);
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + barcodeFormat);
    }

    @Override
    public boolean[] a(String str) {
        // Twelve digits get the digit from Fb.b appended, thirteen must pass Fb.a, and any other
        // length, for example 11, throws with that length.
        int length = str.length();
        if (length != 12) {
            if (length == 13) {
                try {
                    if (!Fb.a((CharSequence) str)) {
                        throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
                    }
                } catch (com.huawei.hms.scankit.aiscan.common.a e) {
                    // The checked exception from Fb.a becomes the same unchecked exception as a
                    // false result.
                    throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
                }
            } else {
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + length);
            }
        } else {
            try {
                str = str + Fb.b(str);
            } catch (com.huawei.hms.scankit.aiscan.common.a e2) {
                throw new IllegalArgumentException(e2);
            }
        }
        // The first digit selects the parity pattern of the left-hand six digits.
        int parities = vb.h[Character.digit(str.charAt(0), 10)];
        // Each appendPattern return value is added to the write position.
        boolean[] code = new boolean[95];
        int pos = PatternWriter.appendPattern(code, 0, Fb.a_3, true) + 0;
        for (int i = 1; i <= 6; i++) {
            int digit = Character.digit(str.charAt(i), 10);
            // Bit 6-i is read, so i=1 reads bit 5 and i=6 reads bit 0; a set bit moves the digit
            // into Fb.e's second ten entries, for example digit 4 uses Fb.e[14].
            if (((parities >> (6 - i)) & 1) == 1) {
                digit += 10;
            }
            pos += PatternWriter.appendPattern(code, pos, Fb.e[digit], false);
        }
        int pos2 = pos + PatternWriter.appendPattern(code, pos, Fb.b, false);
        for (int i2 = 7; i2 <= 12; i2++) {
            // Right-hand digits use Fb.d_3 with the flag true, while left-hand digits passed
            // false.
            pos2 += PatternWriter.appendPattern(code, pos2, Fb.d_3[Character.digit(str.charAt(i2), 10)], true);
        }
        PatternWriter.appendPattern(code, pos2, Fb.a_3, true);
        return code;
    }
}
