/*
 * Wraps an Android Camera for zoom queries and changes. Every method is synchronized on the
 * instance, so a camera swap through setCamera never interleaves with a read or a write. Until a
 * camera is set, or after null is set, getZoomInfo returns null, isZoomSupported returns false and
 * setZoom does nothing.
 */
package com.huawei.hms.scankit.core;

import android.hardware.Camera;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.util.List;

public final class CameraZoomController {
    private Camera camera;

    public final synchronized ZoomInfo getZoomInfo() {
        if (this.camera == null) {
            return null;
        }
        int maxZoom = this.camera.getParameters().getMaxZoom();
        int zoom = this.camera.getParameters().getZoom();
        List<Integer> zoomRatios = this.camera.getParameters().getZoomRatios();
        ZoomInfo zoomInfo = new ZoomInfo(maxZoom, zoom, zoomRatios);
        return zoomInfo;
    }

    /**
     * Reads the current parameters, changes only the zoom, and writes them back. A
     * RuntimeException from setParameters is logged and not rethrown.
     */
    public final synchronized void setZoom(int zoom) {
        if (this.camera == null) {
            return;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setZoom(zoom);
        try {
            this.camera.setParameters(parameters);
        }
        catch (RuntimeException runtimeException) {
            StringBuilder builder = new StringBuilder(StringDecoder.decodeString("").intern());
            builder.append(runtimeException.getMessage());
            String message = builder.toString();
            Log.e(StringDecoder.decodeString("").intern(), message);
        }
    }

    public final synchronized void setCamera(Camera camera) {
        this.camera = camera;
    }

    public final synchronized boolean isZoomSupported() {
        if (this.camera == null) {
            return false;
        }
        return this.camera.getParameters().isZoomSupported();
    }
}
