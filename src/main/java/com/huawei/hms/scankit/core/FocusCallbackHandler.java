/*
 * Runs repeated autofocus on a legacy Camera. start asks for one autofocus cycle. Each completion
 * callback clears the busy flag and posts start to the main thread two seconds later, which forms
 * a loop. Autofocus runs only when the camera's focus mode at construction is one of the two modes
 * in the fixed set.
 */
package com.huawei.hms.scankit.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashSet;
import java.util.Set;

public final class FocusCallbackHandler implements Camera.AutoFocusCallback {
    private static final Set<String> FOCUS_MODES;

    static {
        Set<String> hashSet = new HashSet<>();
        FOCUS_MODES = hashSet;
        hashSet.add(StringDecoder.decodeString("").intern());
        FOCUS_MODES.add(StringDecoder.decodeString("").intern());
    }

    private static final long FOCUS_INTERVAL_MS = 2000L;
    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean focusing;

    public FocusCallbackHandler(Camera camera) {
        this.camera = camera;
        // Decided once here, so a focus mode changed later is not seen.
        this.useAutoFocus = FOCUS_MODES.contains(camera.getParameters().getFocusMode());
    }

    final synchronized void start() {
        // The focusing flag keeps calls from overlapping. It is set only after autoFocus returns
        // without throwing, so a failed request leaves start free to try again.
        if (useAutoFocus && !focusing) {
            try {
                camera.autoFocus(this);
                focusing = true;
            } catch (RuntimeException e) {
                focusing = false;
            }
        }
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        synchronized (this) {
            focusing = false;
        }
        // The delay runs on the main looper whatever thread delivered the callback, and start then
        // checks the flags again under the lock.
        handler.postDelayed(this::start, FOCUS_INTERVAL_MS);
    }
}
