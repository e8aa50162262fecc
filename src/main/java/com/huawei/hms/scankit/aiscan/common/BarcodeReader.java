package com.huawei.hms.scankit.aiscan.common;

import com.huawei.hms.scankit.core.AdaptiveBinarizer;

import java.util.Map;

/**
 * A reader that finds and decodes one kind of barcode in a binarized image.
 */
public interface BarcodeReader {
    ScanFrame decode(AdaptiveBinarizer image, Map<DecodeOption, ?> hints) throws ScanException;
}
