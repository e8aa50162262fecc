package com.meizu.cloud.pushsdk.platform;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.NotificationService;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

/**
 * Hands a platform status to the app: an intent to the package's NotificationService in the shape the
 * response handlers accept (their action, the method extra, the status as a Serializable extra).
 */
public class PlatformMessageSender {

    public static void sendRegisterStatus(Context context, String packageName, RegisterStatus status) {
        send(context, packageName, status);
    }

    public static void sendSubAliasStatus(Context context, String packageName, SubAliasStatus status) {
        send(context, packageName, status);
    }

    private static void send(Context context, String packageName, Serializable status) {
        Intent intent = new Intent(StringDecoder.decodeString("").intern());
        intent.setClassName(packageName, NotificationService.class.getName());
        intent.putExtra(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        intent.putExtra(StringDecoder.decodeString("").intern(), status);
        try {
            context.startService(intent);
        } catch (Exception e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), String.valueOf(e.getMessage()));
        }
    }
}
