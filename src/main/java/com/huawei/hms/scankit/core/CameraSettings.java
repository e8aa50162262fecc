package com.huawei.hms.scankit.core;

import android.graphics.Point;

/**
 * Camera settings for a scan: target preview size, capture mode (0 also picks a picture size), flash mode and
 * recording hint.
 */
public final class CameraSettings {
    private final Point targetSize;
    private final int captureMode;
    private final String flashMode;
    private final boolean recordingHintEnabled;

    public CameraSettings(Point targetSize, int captureMode, String flashMode, boolean recordingHintEnabled) {
        this.targetSize = targetSize;
        this.captureMode = captureMode;
        this.flashMode = flashMode;
        this.recordingHintEnabled = recordingHintEnabled;
    }

    public Point getTargetSize() {
        return targetSize;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public boolean isRecordingHintEnabled() {
        return recordingHintEnabled;
    }
}
