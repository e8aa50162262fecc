/*
 * Turns an EAN-13 scan frame into an ISBN result. Frames of any other type, text that is not
 * exactly 13 characters, or text that starts with neither of two prefixes yield null. Accepted
 * text becomes the parsed value of an HmsScan in ISBN form.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

public final class IsbnParser extends ResultParser {
    @Override
    public HmsScan parse(ScanFrame input) {
        if (ResultParser.toScanType(input.getFormat()) != HmsScanBase.EAN13_SCAN_TYPE) {
            return null;
        }
        String ean = ResultParser.extractText(input);
        if (ean.length() != 13) {
            return null;
        }
        if (ean.startsWith(StringDecoder.decodeString("").intern()) || ean.startsWith(StringDecoder.decodeString("").intern())) {
            return new HmsScan(input.getText(), ResultParser.toScanType(input.getFormat()), ean, HmsScan.ISBN_NUMBER_FORM, input.getRawBytes(), ResultParser.toCornerPoints(input.getResultPoints()), null, null);
        }
        return null;
    }
}
