package com.huawei.hms.scankit.core;

import android.hardware.Camera;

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

    final synchronized void start() {
        throw null;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        throw null;
    }
}
