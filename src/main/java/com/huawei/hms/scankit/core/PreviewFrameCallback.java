/*
 * Forwards each camera preview frame to a frame listener and starts the given service thread if it
 * has not been started yet. Once that thread exposes a handler, each listener call is bracketed by
 * two messages to it, one posted before the frame is handed over and one after.
 */
package com.huawei.hms.scankit.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import apkmanager.stringen.v1.StringDecoder;

import com.chavesgu.scan.R;

/**
 * Frame callback implementation class
 * 
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {

    // Frame callback
    private CameraSource.FrameListener callback;
    // Thread whose handler receives frame messages
    private ServiceThread service;

    /**
     * Initialization
     *
     * @param thread   thread whose handler receives frame messages
     * @param callback Frame callback
     */
    public PreviewFrameCallback(ServiceThread thread, CameraSource.FrameListener callback) {
        this.callback = callback;
        this.service = thread;
        // Thread.start throws IllegalThreadStateException on a thread that was already started, so
        // only a NEW thread is started here.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    @Override
    public final void onPreviewFrame(byte[] yuv, Camera camera) {
        Handler previewHandler = service.handler;
        // While the service thread has no handler yet, frames still reach the listener but no
        // messages are sent.
        if (previewHandler == null) {
            callback.onFrame(yuv);
            return;
        }
        Message message = Message.obtain(previewHandler, R.interpolator.btn_radio_to_on_mtrl_animation_interpolator_0, StringDecoder.decodeString("").intern());
        message.sendToTarget();
        callback.onFrame(yuv);
        Message.obtain(previewHandler, R.interpolator.fast_out_slow_in).sendToTarget();
    }
}
