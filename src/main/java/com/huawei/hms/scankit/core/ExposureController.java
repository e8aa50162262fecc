/*
 * Sets and reads exposure compensation on a legacy Android Camera. Every method is synchronized on
 * the instance, so attaching a camera and changing its parameters cannot interleave. Setting does
 * nothing before a camera is attached and logs a warning instead of throwing when the driver
 * rejects the parameters.
 */
package com.huawei.hms.scankit.core;

import android.hardware.Camera;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

public final class ExposureController {
    private Camera camera;

    public final synchronized void setCamera(Camera camera) {
        this.camera = camera;
    }

    public final synchronized void setExposureCompensation(int value) {
        if (this.camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setExposureCompensation(value);
            this.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Unlike the setter, this has no null check, so setCamera must come first; each value is read
     * through its own getParameters call.
     */
    public final synchronized ExposureInfo getExposureInfo() {
        int maxExposureCompensation = this.camera.getParameters().getMaxExposureCompensation();
        int minExposureCompensation = this.camera.getParameters().getMinExposureCompensation();
        int exposureCompensation = this.camera.getParameters().getExposureCompensation();
        float exposureCompensationStep = this.camera.getParameters().getExposureCompensationStep();
        return new ExposureInfo(maxExposureCompensation, minExposureCompensation, exposureCompensation, exposureCompensationStep);
    }
}
