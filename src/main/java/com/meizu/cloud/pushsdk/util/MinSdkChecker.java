package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

/**
 * Checks of what the platform and the target package support.
 */
public class MinSdkChecker {

    // Notification.Builder.setSmallIcon(Icon) and PendingIntent.FLAG_IMMUTABLE came with API 23
    public static boolean isSupportSetDrawableSmallIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // a message goes to a package as its serialized string only when that package runs this SDK's handlers,
    // that is, the package is this app itself
    public static boolean isSupportTransmitMessageValue(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }
}
