/*
 * Looks up resource ids and strings by name in the host app's own package. It caches the Resources
 * and the package name taken from the first Context passed in.
 */
package com.huawei.updatesdk.utils;

import android.content.Context;
import android.content.res.Resources;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.core.common.log.impl.writer.Logger;

public final class ResourceUtils {

    /**
     * Set once from the first caller's context; contexts passed in later are ignored for id
     * lookups.
     */
    private static Resources resources = null;

    private static String packageName = null;

    public static int getResId(Context context, String name) {
        return lookupResId(context, name, StringDecoder.decodeString("").intern());
    }

    private static int lookupResId(Context context, String name, String type) {
        if (resources == null) {
            resources = context.getResources();
        }
        // getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
        // rather than an exception.
        return resources.getIdentifier(name, type, resolvePackageName(context));
    }

    private static String resolvePackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static int findIdentifier(Context context, String name) {
        return lookupResId(context, name, StringDecoder.decodeString("").intern());
    }

    public static int findIdentifierAlt(Context context, String name) {
        return lookupResId(context, name, StringDecoder.decodeString("").intern());
    }

    public static String getStringByName(Context context, String name) {
        try {
            // Reads the string through the passed context's resources but resolves the id through
            // the cached ones. A missing name gives id 0, getString then throws NotFoundException,
            // and the method logs the name and returns the empty string.
            return context.getResources().getString(lookupResId(context, name,
                    StringDecoder.decodeString("").intern()));
        } catch (Resources.NotFoundException unused) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decodeString("").intern());
            sb.append(name);
            Logger.error(StringDecoder.decodeString("").intern(), sb.toString());
            return "";
        }
    }
}
