/*
 * Static helpers that read device and package state for the push client: running processes,
 * installed packages, screen state, a storage path, the resolved push-service package, two
 * reflective flags and the vendor system's major version. They keep no state between calls.
 */
package com.meizu.cloud.pushsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.logging.ReflectiveFlags;
import com.meizu.cloud.pushsdk.logging.SystemProperties;
import com.meizu.cloud.pushsdk.reflect.InvokeResult;

import java.io.File;
import java.util.List;

/**
 * Device and package facts the push client needs.
 */
public class MzSystemUtils {

    public static boolean isRunningProcess(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list is treated as no match. A process counts only when its name equals
        // the package exactly, so a ":remote" process does not.
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null && packageName != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void sendMessageFromBroadcast(Context context, Intent intent, String action, String packageName) {
        intent.setAction(action);
        // Setting the package limits delivery to that one app's receivers.
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A lookup that does not throw means the package is installed. Flags 0 asks for no
            // extra data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInteractive(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is treated as the screen being on.
        return manager == null || manager.isInteractive();
    }

    // on API 29+ the app's own documents folder stands in for the external storage root
    public static String getDocumentsPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    // package of the vendor push service when it is installed, else this app's own package
    public static String getMzPushServicePackageName(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(StringDecoder.decodeString("").intern()), 0);
        // When several services match, the first one resolved wins.
        if (services != null && !services.isEmpty() && services.get(0).serviceInfo != null) {
            return services.get(0).serviceInfo.packageName;
        }
        return context.getPackageName();
    }

    public static boolean isOverseas() {
        InvokeResult<Boolean> flag = ReflectiveFlags.queryFlag();
        // A failed reflective lookup or a null value counts as false.
        return flag.success && Boolean.TRUE.equals(flag.value);
    }

    public static boolean isBrandMeizu(Context context) {
        InvokeResult<Boolean> flag = ReflectiveFlags.queryAlternateFlag();
        return flag.success && Boolean.TRUE.equals(flag.value);
    }

    // major version of the vendor system, 0 when the device does not run it
    public static int getFlymeVersion() {
        String version = SystemProperties.getSystemProperty(StringDecoder.decodeString("").intern());
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        // Takes the first run of digits. For example, "Flyme 8.1.2" skips the letters and the
        // space, appends 8, then breaks at the dot, giving 8.
        for (char c : version.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        // parseInt throws NumberFormatException if the digit run exceeds the int range.
        return digits.length() > 0 ? Integer.parseInt(digits.toString()) : 0;
    }
}
