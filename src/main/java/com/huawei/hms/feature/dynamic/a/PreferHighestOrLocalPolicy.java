/*
 * Chooses between the module service's info and the app's own manifest info by comparing int
 * values read from the two bundles under decoded keys. A failed remote lookup is remembered and
 * replaced by an empty bundle, so the comparison still runs. The local info wins when its value is
 * positive and not below the remote one. Otherwise the remote bundle is returned, unless the
 * remote lookup failed, in which case the saved exception is thrown.
 */
package com.huawei.hms.feature.dynamic.a;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.feature.dynamic.DynamicModule;

/** The version policy of DynamicModule.PREFER_HIGHEST_OR_LOCAL_VERSION. */
public class PreferHighestOrLocalPolicy implements DynamicModule.VersionPolicy {
    private static final String a = "";

    @Override // com.huawei.hms.feature.dynamic.DynamicModule.VersionPolicy
    public Bundle getModuleInfo(Context context, String moduleName) throws DynamicModule.LoadingException {
        Bundle remoteModuleInfo;
        Bundle moduleInfo;
        DynamicModule.LoadingException e;
        try {
            remoteModuleInfo = DynamicModule.getRemoteModuleInfo(context, moduleName);
            e = null;
        } catch (DynamicModule.LoadingException loadingException) {
            e = loadingException;
            Logger.w(a, StringDecoder.decodeString("").intern() + e.getMessage() + StringDecoder.decodeString("").intern());
            remoteModuleInfo = new Bundle();
        }
        Bundle localModuleInfo = DynamicModule.getLocalModuleInfo(context, moduleName);
        Logger.i(a, StringDecoder.decodeString("").intern() + moduleName + StringDecoder.decodeString("").intern() + remoteModuleInfo.getInt(StringDecoder.decodeString("").intern()));
        Logger.i(a, StringDecoder.decodeString("").intern() + moduleName + StringDecoder.decodeString("").intern() + localModuleInfo.getInt(StringDecoder.decodeString("").intern()));
        // Worked cases: local 3 and remote 5 take remote; local 5 and remote 5 take local; local 0
        // with a failed remote lookup throws.
        if (localModuleInfo.getInt(StringDecoder.decodeString("").intern()) <= 0 || localModuleInfo.getInt(StringDecoder.decodeString("").intern()) < remoteModuleInfo.getInt(StringDecoder.decodeString("").intern())) {
            // The remote failure is only rethrown when there is no usable version at all.
            if (e == null || remoteModuleInfo.getInt(StringDecoder.decodeString("").intern()) != 0) {
                moduleInfo = remoteModuleInfo;
                Logger.i(a, StringDecoder.decodeString("").intern());
            } else {
                throw e;
            }
        } else {
            Logger.i(a, StringDecoder.decodeString("").intern());
            moduleInfo = localModuleInfo;
        }
        return moduleInfo;
    }
}
