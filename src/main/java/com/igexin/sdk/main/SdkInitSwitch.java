package com.igexin.sdk.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import apkmanager.stringen.v1.StringDecoder;

/** The app's switch for starting the SDK by itself: an application meta-data flag, on when absent. */
public final class SdkInitSwitch {

    private final Context context;

    public SdkInitSwitch(Context context) {
        this.context = context;
    }

    public boolean isSwitchOn() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.getBoolean(StringDecoder.decodeString("").intern(), true);
        } catch (Exception e) {
            return true;
        }
    }
}
