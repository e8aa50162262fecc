/*
 * Sends an event code and its parameters to the push service as a MapCommand, through the
 * PushClientManager singleton. The Context form fills the parameters with the message id and, when
 * known, the app's version code, each under a key named through StringDecoder.
 */
package com.vivo.push.util;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;
import com.vivo.push.command.MapCommand;

import java.util.HashMap;

/** Reports an event code with its parameters to the push service. */
public final class StatisticsUtil {
    private StatisticsUtil() {
    }

    public static void report(long code, HashMap<String, String> params) {
        MapCommand command = new MapCommand(code);
        command.setParams(params);
        PushClientManager.getInstance().sendCommand(command);
    }

    public static void report(Context context, long msgId, long code) {
        HashMap<String, String> params = new HashMap<>();
        params.put(StringDecoder.decodeString("").intern(), String.valueOf(msgId));
        String info = PackageUtil.getPackageValue(context, context.getPackageName());
        // The version entry is left out when getPackageValue returns empty text.
        if (!TextUtils.isEmpty(info)) {
            params.put(StringDecoder.decodeString("").intern(), info);
        }
        report(code, params);
    }
}
