/*
 * Looks for services that answer a push action whose name comes from StringDecoder, and takes the
 * first one from another package as the push service. getPushState does the lookup, and
 * getPushServicePackage and getPushType read its result. isServiceSupported asks the same question
 * for one named package. Each call queries the package manager again; nothing is cached.
 */
package com.vivo.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.model.PushState;

import java.util.List;

/** Finds the push service app on the device: another package with a service for the push action. */
public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static PushState getPushState(Context context) {
        Intent intent = new Intent(StringDecoder.decodeString("").intern());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 576);
        if (services != null) {
            for (ResolveInfo info : services) {
                String pkg = info.serviceInfo.packageName;
                // The app's own package is skipped, so its own push service is never taken as the
                // device's push service.
                if (!context.getPackageName().equals(pkg)) {
                    // The state is marked invalid when either the whole app or just that service
                    // is disabled.
                    return new PushState(pkg, !info.serviceInfo.applicationInfo.enabled || !info.serviceInfo.enabled);
                }
            }
        }
        return null;
    }

    public static String getPushServicePackage(Context context) {
        PushState state = getPushState(context);
        return state == null ? null : state.getId();
    }

    public static boolean isServiceSupported(Context context, String pkg) {
        Intent intent = new Intent(StringDecoder.decodeString("").intern());
        // Limits the query to the given package, so the result says only whether that package
        // answers the action.
        intent.setPackage(pkg);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 576);
        return services != null && !services.isEmpty();
    }

    /** 1 when a usable push service can carry the package's messages, else 0. */
    public static int getPushType(Context context, String pkg) {
        PushState state = getPushState(context);
        return state == null || state.isInvalid() ? 0 : 1;
    }
}
