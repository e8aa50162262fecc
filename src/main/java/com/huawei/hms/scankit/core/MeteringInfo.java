package com.huawei.hms.scankit.core;

import android.graphics.Rect;

/**
 * The metering-area state of a camera.
 */
public final class MeteringInfo {
    private final int maxAreas;
    private final Rect currentArea;

    public MeteringInfo(int maxAreas, Rect currentArea) {
        this.maxAreas = maxAreas;
        this.currentArea = currentArea;
    }

    public int getMaxAreas() {
        return maxAreas;
    }

    public Rect getCurrentArea() {
        return currentArea;
    }

    /**
     * One metering area: a rectangle in the camera's -1000..1000 space and its weight.
     */
    public static final class MeteringArea {
        public Rect rect;
        public int weight;

        public MeteringArea(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }
}
