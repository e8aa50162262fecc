/*
 * Reads both the module service's info and the app's manifest info, then compares an int value
 * from each, and the remote bundle wins ties. Both lookups run before the comparison, and a remote
 * LoadingException propagates with no local fallback.
 */
package com.huawei.hms.feature.dynamic.a;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.feature.dynamic.DynamicModule;

/** The version policy of DynamicModule.PREFER_REMOTE. */
public class PreferRemotePolicy implements DynamicModule.VersionPolicy {

    private static final String a = "";

    @Override // com.huawei.hms.feature.dynamic.DynamicModule.VersionPolicy
    public Bundle getModuleInfo(Context context, String moduleName) throws DynamicModule.LoadingException {
        Bundle remoteBundle = DynamicModule.getRemoteModuleInfo(context, moduleName);
        Bundle localBundle = DynamicModule.getLocalModuleInfo(context, moduleName);
        Logger.i(a, StringDecoder.decodeString("").intern() + moduleName + StringDecoder.decodeString("").intern() + remoteBundle.getInt(StringDecoder.decodeString("").intern()));
        Logger.i(a, StringDecoder.decodeString("").intern() + moduleName + StringDecoder.decodeString("").intern() + localBundle.getInt(StringDecoder.decodeString("").intern()));
        // Ties go to remote: 4 against 4 returns remote, and 3 against 4 returns local. With both
        // keys absent, 0 >= 0 also returns the remote bundle.
        if (remoteBundle.getInt(StringDecoder.decodeString("").intern()) >= localBundle.getInt(StringDecoder.decodeString("").intern())) {
            Logger.i(a, StringDecoder.decodeString("").intern());
            return remoteBundle;
        }
        Logger.i(a, StringDecoder.decodeString("").intern());
        return localBundle;
    }
}
