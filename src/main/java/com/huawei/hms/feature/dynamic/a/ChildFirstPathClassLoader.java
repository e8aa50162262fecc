package com.huawei.hms.feature.dynamic.a;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import dalvik.system.PathClassLoader;

/** Loads a module's classes from its APK before asking the parent (two prefixes excepted). */
public final class ChildFirstPathClassLoader extends PathClassLoader {

    private static final String a = "";

    public ChildFirstPathClassLoader(String dexFile, ClassLoader classLoader) {
        super(dexFile, classLoader);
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
