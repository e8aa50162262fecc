/*
 * Gathers the facts of one build-bitmap request into a Bundle with createReportBundle. The report
 * method then adds the result code to a copy of that Bundle and hands the copy to
 * DeviceAppInfoCollector for usage statistics.
 */
package com.huawei.hms.hmsscankit;

import android.graphics.Bitmap;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.scankit.core.DeviceAppInfoCollector;

/**
 * Records the facts of one build-bitmap request and hands its outcome to the usage statistics.
 */
public final class BitmapBuildReporter {
    private BitmapBuildReporter() {
    }

    /**
     * Stores the content length (0 when content is null), the width and height, whether a logo
     * bitmap is set and the scan type. The option may be null, and then the logo flag is false.
     */
    public static Bundle createReportBundle(String content, int scanType, int width, int height,
        HmsBuildBitmapOption option) {
        Bundle bundle = new Bundle();
        bundle.putInt(StringDecoder.decodeString("").intern(), content == null ? 0 : content.length());
        bundle.putInt(StringDecoder.decodeString("").intern(), width);
        bundle.putInt(StringDecoder.decodeString("").intern(), height);
        bundle.putBoolean(StringDecoder.decodeString("").intern(), option != null && option.logoBitmap != null);
        bundle.putInt(StringDecoder.decodeString("").intern(), scanType);
        return bundle;
    }

    public static void report(int resultCode, Bitmap bitmap, Bundle bundle) {
        // Without a Bundle from createReportBundle there is nothing to report, so the method
        // returns without collecting anything.
        if (bundle == null) {
            return;
        }
        // A new Bundle is filled so that the caller's Bundle is not changed by adding the result
        // code.
        Bundle copy = new Bundle();
        copy.putInt(StringDecoder.decodeString("").intern(), resultCode);
        copy.putAll(bundle);
        try {
            new DeviceAppInfoCollector().collectBundle(copy);
        } catch (RuntimeException ignored) {
            // statistics never stop a bitmap build
        }
    }
}
