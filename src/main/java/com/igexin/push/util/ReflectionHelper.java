/*
 * Probes named classes by reflection and returns the boolean that a chosen method reports.
 * isAvailable calls a static method first and falls back to an instance method. checkPlugin builds
 * a class name from the tag and injects the Context into a field before calling its check method.
 * Any reflection failure leads to false.
 */
package com.igexin.push.util;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionHelper {

    private static final String EMPTY_STRING = "";

    /**
     * 先尝试调用静态方法，失败后改为创建实例并调用无参方法（此时只记录结果并返回false）
     */
    public static boolean isAvailable(Context context) {
        String message = StringDecoder.decodeString("").intern();
        String className = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        try {
            // First attempt: a static method on the named class that takes a Context.
            Method method = Class.forName(className).getDeclaredMethod(StringDecoder.decodeString("").intern(), Context.class);
            method.setAccessible(true);
            boolean result = (boolean) method.invoke(null, context);
            Log.i(tag, message.concat(String.valueOf(result)));
            return result;
        } catch (Exception e) {
            // Fallback path: builds an instance with the Context and calls a no-argument method;
            // its result is only logged, and the method still returns false.
            try {
                Class<?> clazz = Class.forName(className);
                Object obj = clazz.getConstructor(Context.class).newInstance(context);
                Method method = clazz.getDeclaredMethod(StringDecoder.decodeString("").intern());
                method.setAccessible(true);
                boolean result = (boolean) method.invoke(obj);
                Log.i(tag, message.concat(String.valueOf(result)));
            } catch (Exception e2) {

            }
        }

        return false;
    }

    /**
     * 按名称加载类，注入Context后调用其检查方法
     */
    public static boolean checkPlugin(Context context, String tag) {
        // String.valueOf turns a null tag into "null" for the log tag, while the class name below
        // appends the tag directly.
        String value = String.valueOf(tag);
        String logTag = StringDecoder.decodeString("").intern().concat(value);
        boolean found = false;
        try {
            // The class name is a fixed prefix, then the tag, then a fixed suffix.
            Class<?> clazz = Class.forName(new StringBuilder(StringDecoder.decodeString("").intern()).append(tag)
                    .append(StringDecoder.decodeString("").intern()).toString());
            Object obj = clazz.getConstructor(Context.class).newInstance(context);
            Field field = clazz.getDeclaredField(StringDecoder.decodeString("").intern());
            boolean accessible = field.isAccessible();
            // The field's accessibility is opened only long enough to store the Context, then
            // restored.
            field.setAccessible(true);
            field.set(obj, context);
            field.setAccessible(accessible);
            // Only reached if construction and the field injection both succeeded; otherwise found
            // stays false.
            found = (boolean) clazz.getDeclaredMethod(StringDecoder.decodeString("").intern()).invoke(obj, new Object[]{});
            Log.i(logTag, new StringBuilder(StringDecoder.decodeString("").intern()).append(tag)
                    .append(StringDecoder.decodeString("").intern()).append(found).toString());
        } catch (Throwable e) {

        }

        return found;
    }
}
