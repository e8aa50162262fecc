/*
 * Resolves Android resource identifiers by name and type within the calling app's own package,
 * through one lazily created shared instance. The first Context given to getInstance fixes the
 * stored AssetManager, while findIdentifier uses whichever Context each call passes.
 */
package com.meizu.cloud.pushsdk.notification.resources;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

public class ResourceFinder {

    private static ResourceFinder instance;
    private AssetManager assets;

    private ResourceFinder(Context context){
        super();
        initAssets(context);
    }

    public static ResourceFinder getInstance(Context context){
        if (null == instance)
            instance = new ResourceFinder(context);
        return instance;
    }

    private void initAssets(Context context){
        assets=context.getAssets();
    }

    public int findIdentifier(Context context,String resourceName,String resourceType){
        // The message joins two fixed pieces with the type and then the name, and is used only for
        // the log line below.
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decodeString("").intern()).append(resourceType).append(StringDecoder.decodeString("").intern()).append(resourceName);
        String msg = builder.toString();
        DebugLogger.i(StringDecoder.decodeString("").intern(), msg);
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // getIdentifier returns 0 when the package has no resource of that name and type, so
        // callers must treat 0 as not found.
        return context.getResources().getIdentifier(resourceName, resourceType, applicationInfo.packageName);
    }
}
