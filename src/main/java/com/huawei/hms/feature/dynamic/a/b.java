package com.huawei.hms.feature.dynamic.a;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import dalvik.system.DexClassLoader;

public final class b extends DexClassLoader {

    private static final String a = "";

    public b(String dexFile, String cachePath, ClassLoader classLoader) {
        super(dexFile, cachePath, null, classLoader);
    }

    // Classes outside the two excluded prefixes are looked up in this loader before the parent.
    @Override
    protected final Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        if (className.startsWith(StringDecoder.decodeString("").intern()) || className.startsWith(StringDecoder.decodeString("").intern())) {
            return super.loadClass(className, resolve);
        }
        try {
            return findClass(className);
        } catch (ClassNotFoundException unused) {
            Log.w(a, StringDecoder.decodeString("").intern() + className);
            return super.loadClass(className, resolve);
        }
    }
}
