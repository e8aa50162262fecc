package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.DecodeOption;
import com.huawei.hms.scankit.aiscan.common.DecodeResult;
import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.Map;

/**
 * PDF417 decoder (being written).
 */
public final class PdfDecoder {
    private PdfDecoder() {
    }

    public static DecodeResult decode(BitMatrix image, ScanPoint imageTopLeft, ScanPoint imageBottomLeft,
        ScanPoint imageTopRight, ScanPoint imageBottomRight, int minCodewordWidth, int maxCodewordWidth,
        Map<DecodeOption, ?> hints) throws ScanException {
        throw ScanException.getInstance();
    }
}
