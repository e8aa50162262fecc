/*
 * Returns the first bundle whose int value under a decoded key is positive, trying the module
 * service before the app's manifest, and returns an empty bundle when neither qualifies. A
 * LoadingException from the remote lookup propagates before local info is read.
 */
package com.huawei.hms.feature.dynamic.a;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.feature.dynamic.DynamicModule;

/** The version policy of DynamicModule.PREFER_REMOTE_ELSE_LOCAL. */
public class PreferRemoteElseLocalPolicy implements DynamicModule.VersionPolicy {
    private static final String a = "";

    @Override // com.huawei.hms.feature.dynamic.DynamicModule.VersionPolicy
    public Bundle getModuleInfo(Context context, String moduleName) throws DynamicModule.LoadingException {
        Bundle remoteModuleInfo = DynamicModule.getRemoteModuleInfo(context, moduleName);
        // Bundle.getInt returns 0 for a missing key, so a remote bundle without the key falls
        // through to the local check.
        if (remoteModuleInfo.getInt(StringDecoder.decodeString("").intern()) > 0) {
            Logger.i(a, StringDecoder.decodeString("").intern() + moduleName + StringDecoder.decodeString("").intern() + remoteModuleInfo.getInt(StringDecoder.decodeString("").intern()));
            return remoteModuleInfo;
        }
        Bundle localModuleInfo = DynamicModule.getLocalModuleInfo(context, moduleName);
        if (localModuleInfo.getInt(StringDecoder.decodeString("").intern()) > 0) {
            Logger.i(a, StringDecoder.decodeString("").intern() + moduleName + StringDecoder.decodeString("").intern() + localModuleInfo.getInt(StringDecoder.decodeString("").intern()));
            return localModuleInfo;
        }
        Logger.i(a, StringDecoder.decodeString("").intern());
        // An empty bundle makes DynamicModule.load throw, since it holds no module path.
        return new Bundle();
    }
}
