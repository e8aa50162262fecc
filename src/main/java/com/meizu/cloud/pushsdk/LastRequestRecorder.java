package com.meizu.cloud.pushsdk;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

/**
 * Post-request hook of the platform tasks: records when the last request went to the vendor push service.
 */
public class LastRequestRecorder {
    private static volatile long lastRequestMillis;

    public static void record(Context context) {
        lastRequestMillis = System.currentTimeMillis();
        DebugLogger.i(StringDecoder.decodeString("").intern(), context.getPackageName() + " " + lastRequestMillis);
    }
}
