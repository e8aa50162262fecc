/*
 * Sets and reads the metering areas of a legacy Android Camera, with every method synchronized on
 * the instance. setMeteringAreas turns each MeteringArea's rect and weight into a Camera.Area and
 * applies them all in one setParameters call. getMeteringInfo reports the maximum number of areas
 * and the rect of the first area.
 */
package com.huawei.hms.scankit.core;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public final class MeteringController {
    private Camera camera;

    public final synchronized void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * With no camera attached this returns quietly. The list must be non-null, and a driver
     * rejection is only logged.
     */
    public final synchronized void setMeteringAreas(List<MeteringInfo.MeteringArea> list) {
        if (this.camera == null) {
            return;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Area> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(new Camera.Area(list.get(i).rect, list.get(i).weight));
        }
        parameters.setMeteringAreas(arrayList);
        try {
            this.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decodeString("").intern(), new StringBuilder(StringDecoder.decodeString("").intern()).append(e.getMessage()).toString());
        }
    }

    /**
     * Failures lower the result instead of throwing. If reading the maximum fails the result is
     * (0, null). If only the first-area lookup fails, for example because the list is empty, the
     * maximum is kept and the rect is null. As in ExposureController, a null camera ends in the
     * outer catch.
     */
    public final synchronized MeteringInfo getMeteringInfo() {
        int i = 0;
        Rect rect = null;
        try {
            int maxNumMeteringAreas = this.camera.getParameters().getMaxNumMeteringAreas();
            try {
                rect = ((Camera.Area) this.camera.getParameters().getMeteringAreas().get(0)).rect;
                i = maxNumMeteringAreas;
            } catch (RuntimeException e) {
                i = maxNumMeteringAreas;
                Log.w(StringDecoder.decodeString("").intern(), new StringBuilder(StringDecoder.decodeString("").intern()).append(e.getMessage()).toString());
                return new MeteringInfo(i, rect);
            }
        } catch (RuntimeException e2) {
            Log.w(StringDecoder.decodeString("").intern(), new StringBuilder(StringDecoder.decodeString("").intern()).append(e2.getMessage()).toString());
        }
        return new MeteringInfo(i, rect);
    }
}
