package com.huawei.hms.scankit.core;

/**
 * The camera side of a live scan.
 */
public final class CameraSource {
    private CameraSource() {
    }

    /**
     * Receives each preview frame (NV21 bytes).
     */
    public interface FrameListener {
        void onFrame(byte[] yuv);
    }
}
