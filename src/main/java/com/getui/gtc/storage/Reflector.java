/*
 * Fetches a String or int from a class known only by name. Each loader creates an instance through
 * the first declared constructor and calls a no-argument method on it, found by a fixed name. The
 * constructors and the method are made accessible first, so private members can be used. Any
 * Throwable is logged together with a fixed prefix and turned into a fallback result: null for the
 * string loaders and 0 for the int loader.
 */
package com.getui.gtc.storage;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.log.LogUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class Reflector {

    public static String loadStringValue(String className) {
        String value;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor[] tmpUserType = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(tmpUserType, true);
            // getDeclaredConstructors has no specified order, and newInstance is called with no
            // arguments; a constructor that needs parameters throws IllegalArgumentException,
            // which is caught below.
            Constructor ctors = tmpUserType[0];
            Method e = clazz.getDeclaredMethod(StringDecoder.decodeString("").intern());
            e.setAccessible(true);
            // A method that returns something other than a String throws ClassCastException, which
            // is also caught below.
            value = (String) e.invoke(ctors.newInstance());
        } catch (Throwable t) {
            value = null;
            LogUtils.logToFile(StringDecoder.decodeString("").intern() + t.toString());
        }
        return value;
    }


    public static int loadIntValue(String className) {
        // 0 is returned both when the method yields 0 and when any step fails, so callers cannot
        // tell the two apart.
        int value = 0;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor[] tmpUserType = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(tmpUserType, true);
            Constructor ctors = tmpUserType[0];
            Method e = clazz.getDeclaredMethod(StringDecoder.decodeString("").intern());
            e.setAccessible(true);
            // The cast unboxes the returned value: a null return throws NullPointerException and a
            // non-Integer return throws ClassCastException, and both leave 0.
            value = (int) e.invoke(ctors.newInstance());
        } catch (Throwable t) {
            LogUtils.logToFile(StringDecoder.decodeString("").intern() + t.toString());
        }
        return value;
    }

    /**
     * Same steps, lookup and null fallback as loadStringValue.
     */
    public static String loadStringValueAgain(String className) {
        String value;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor[] tmpUserType = clazz.getDeclaredConstructors();
            AccessibleObject.setAccessible(tmpUserType, true);
            Constructor ctors = tmpUserType[0];
            Method e = clazz.getDeclaredMethod(StringDecoder.decodeString("").intern());
            e.setAccessible(true);
            value = (String) e.invoke(ctors.newInstance());
        } catch (Throwable t) {
            value = null;
            LogUtils.logToFile(StringDecoder.decodeString("").intern() + t.toString());
        }
        return value;
    }

}
