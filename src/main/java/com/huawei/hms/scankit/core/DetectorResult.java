package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.List;

/**
 * The bit matrix searched and, per PDF417 symbol found, its eight vertices.
 */
public final class DetectorResult {
    private final BitMatrix bits;
    private final List<ScanPoint[]> points;

    public DetectorResult(BitMatrix bits, List<ScanPoint[]> points) {
        this.bits = bits;
        this.points = points;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List<ScanPoint[]> getPoints() {
        return points;
    }
}
