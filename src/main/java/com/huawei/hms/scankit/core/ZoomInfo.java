/*
 * Immutable holder for the maximum zoom, the current zoom and the list of zoom ratios given to the
 * constructor. The list is kept as passed in, so a later change to it by the caller shows through
 * getZoomRatios.
 */
package com.huawei.hms.scankit.core;

import java.util.List;

/**
 * The zoom state of a camera.
 */
public final class ZoomInfo {
    private final int maxZoom;
    private final int zoom;
    private final List<Integer> zoomRatios;

    public ZoomInfo(int maxZoom, int zoom, List<Integer> zoomRatios) {
        this.maxZoom = maxZoom;
        this.zoom = zoom;
        this.zoomRatios = zoomRatios;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getZoom() {
        return zoom;
    }

    public List<Integer> getZoomRatios() {
        return zoomRatios;
    }
}
