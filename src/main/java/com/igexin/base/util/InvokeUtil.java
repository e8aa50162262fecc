package com.igexin.base.util;

import android.content.Context;

import java.lang.reflect.Method;

/** Finds the running Application through ActivityThread when no context was handed in. */
public final class InvokeUtil {

    private InvokeUtil() {
    }

    public static Context findAppContext() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method m = at.getMethod("currentApplication");
            return (Context) m.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
