/*
 * Chooses preview and picture resolutions and other camera parameters from a CameraSettings
 * object, then applies them to an android.hardware.Camera. configure is the entry point. It reads
 * the camera's current parameters and picks a preview size, plus a picture size when the capture
 * mode is 0, through chooseSize and findClosestSize. It then sets preview and picture size, flash
 * mode, focus mode, zoom and recording hint on a newly fetched Parameters object and writes that
 * back in one setParameters call. The chosen sizes stay in fields, so other code can read
 * previewSize after configure has run.
 */
package com.huawei.hms.scankit.core;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.util.List;

public final class CameraConfigManager {

    /**
     * Settings from the most recent configure call, read again while the parameters are built.
     */
    private CameraSettings config;

    /**
     * Assigned only when the capture mode is 0, so otherwise it keeps its earlier value, which is
     * null before any such call.
     */
    private Point pictureSize;

    /**
     * Package-private result of the most recent configure call; it is (0,0) when the camera
     * reports no usable size.
     */
    Point previewSize;

    /**
     * Reads the supported preview sizes or picture sizes, depending on forPicture. A null or empty
     * list is logged and gives (0,0) instead of an exception, so callers always get a Point.
     */
    private static Point chooseSize(Camera.Parameters parameters, Point point, boolean forPicture) {
        List<Camera.Size> supportedPreviewSizes;
        if (!forPicture) {
            supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        } else {
            supportedPreviewSizes = parameters.getSupportedPictureSizes();
        }
        if (supportedPreviewSizes == null || supportedPreviewSizes.isEmpty()) {
            Log.e(StringDecoder.decodeString("")
                    .intern(),
                StringDecoder.decodeString("")
                    .intern());
            return new Point(0, 0);
        }
        return findClosestSize(supportedPreviewSizes, point);
    }

    // Exact match if present, otherwise the size of at least 153600 pixels with the nearest aspect ratio
    private static Point findClosestSize(List<Camera.Size> sizes, Point point) {
        // Aspect ratio of the requested size, for example about 1.778 for a 1920x1080 target.
        double targetRatio = (double) point.x / point.y;
        int bestWidth = 0;
        double minDiff = Double.MAX_VALUE;
        int bestHeight = 0;
        for (Camera.Size size : sizes) {
            int width = size.width;
            int height = size.height;
            if (width == point.x && height == point.y) {
                return new Point(width, height);
            }
            // Sizes under 153600 pixels, such as 320x240, take no part in ratio matching, although
            // an exact match of any size is still returned above. For a 1920x1080 target, 1280x720
            // (difference 0) beats 640x480 (difference about 0.444). Because the comparison is
            // strict, a tie keeps the earlier entry.
            if (!(width * height < 153600.0d)) {
                double diff = (double) width / height - targetRatio;
                if (Math.abs(diff) < minDiff) {
                    minDiff = Math.abs(diff);
                    bestHeight = height;
                    bestWidth = width;
                }
            }
        }
        // When every listed size is below the pixel floor, nothing was picked and (0,0) comes
        // back.
        return new Point(bestWidth, bestHeight);
    }

    /**
     * Checks three candidate focus modes in array order and sets the first one the camera
     * supports. If none is supported, the focus mode stays as it was. A null list of supported
     * modes is logged and skipped.
     */
    private static void setAutoFocus(Camera.Parameters parameters) {
        String[] strArr = {StringDecoder.decodeString("")
            .intern(), StringDecoder.decodeString("")
            .intern(), StringDecoder.decodeString("")
            .intern()};
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        String str = StringDecoder.decodeString("")
            .intern();
        if (supportedFocusModes == null) {
            Log.w(str, StringDecoder.decodeString("")
                .intern());
            return;
        }
        String str2 = null;
        int i = 0;
        while (true) {
            if (i >= 3) {
                break;
            }
            String str3 = strArr[i];
            if (supportedFocusModes.contains(str3)) {
                str2 = str3;
                break;
            }
            i++;
        }
        if (str2 != null) {
            StringBuilder sb = new StringBuilder(String.valueOf(StringDecoder.decodeString("")
                    .intern()));
            sb.append(str2);
            Log.i(str, sb.toString());
            parameters.setFocusMode(str2);
        }
    }

    /**
     * Throws IllegalArgumentException when either argument is null; otherwise it overwrites
     * config, previewSize and, in capture mode 0, pictureSize before it touches the camera.
     */
    public final void configure(Camera camera, CameraSettings cameraSettings) {
        if (camera == null || cameraSettings == null) {
            throw new IllegalArgumentException(StringDecoder.decodeString("")
                .intern());
        }
        // This Parameters object is used only to query the supported sizes; the one written back
        // is fetched again below.
        Camera.Parameters parameters = camera.getParameters();
        this.config = cameraSettings;
        this.previewSize = chooseSize(parameters, cameraSettings.getTargetSize(), false);
        StringBuilder sb = new StringBuilder(String.valueOf(StringDecoder.decodeString("")
            .intern()));
        sb.append(this.previewSize.toString());
        String tag = StringDecoder.decodeString("")
            .intern();
        Log.d(tag, sb.toString());
        if (this.config.getCaptureMode() == 0) {
            this.pictureSize = chooseSize(parameters, this.config.getTargetSize(), true);
            StringBuilder sb2 = new StringBuilder(String.valueOf(StringDecoder.decodeString("")
                .intern()));
            sb2.append(this.pictureSize.toString());
            Log.d(tag, sb2.toString());
        }
        Point point = this.previewSize;
        Point point2 = this.pictureSize;
        if (this.config != null) {
            Camera.Parameters parameters2 = camera.getParameters();
            parameters2.setPreviewSize(point.x, point.y);
            if (this.config.getCaptureMode() == 0) {
                parameters2.setPictureSize(point2.x, point2.y);
            }
            CameraSettings settings = this.config;
            if (settings != null) {
                // The requested flash mode is kept only if it equals one of two accepted values;
                // anything else is replaced by the first of them. getFlashMode must not return
                // null here, or equals throws NullPointerException.
                String flashMode = settings.getFlashMode();
                String defaultFlashMode = StringDecoder.decodeString("")
                    .intern();
                parameters2.setFlashMode(!flashMode.equals(defaultFlashMode) && !flashMode.equals(StringDecoder.decodeString("")
                    .intern()) ? defaultFlashMode : flashMode);
            }
            setAutoFocus(parameters2);
            // Zoom is set to step 1 only when the camera supports zoom; otherwise a warning is
            // logged and zoom is left alone.
            if (parameters2.isZoomSupported()) {
                parameters2.setZoom(1);
            } else {
                Log.w(tag, StringDecoder.decodeString("")
                    .intern());
            }
            if (this.config.isRecordingHintEnabled()) {
                parameters2.setRecordingHint(true);
            }
            // None of the changes reach the camera until this single call.
            camera.setParameters(parameters2);
        }
    }
}
