package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.DecodeOption;
import com.huawei.hms.scankit.aiscan.common.ScanException;

import java.util.Map;

/**
 * PDF417 detector (being written).
 */
public final class Detector {
    private Detector() {
    }

    public static DetectorResult detect(AdaptiveBinarizer image, Map<DecodeOption, ?> hints, boolean multiple)
        throws ScanException {
        throw ScanException.getInstance();
    }

    public static boolean isRotated() {
        return false;
    }
}
