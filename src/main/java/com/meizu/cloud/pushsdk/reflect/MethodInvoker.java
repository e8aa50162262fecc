/*
 * Calls a named method reflectively on the class a ClassHolder supplies and reports the outcome in
 * an InvokeResult instead of throwing. The resolved Method goes into a static map shared by all
 * instances. When the argument count equals the declared type count, getMethod does an exact
 * public lookup. Otherwise the arguments' runtime classes drive a scan of public, then declared,
 * methods for the first compatible one.
 */
package com.meizu.cloud.pushsdk.reflect;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class MethodInvoker {
    private final ClassHolder holder;
    private final String methodName;
    private Class<?>[] paramTypes;
    /**
     * Keyed by cacheKey(); entries are added after each successful lookup and never removed.
     */
    private static final HashMap<String, Method> methodCache = new HashMap<String, Method>();

    MethodInvoker(ClassHolder holder, String methodName, Class<?>... paramTypes) {
        this.holder = holder;
        this.methodName = methodName;
        this.paramTypes = paramTypes;

    }

    // parameter type that matches any declared type
    private class Sentinel {
    }

    /**
     * Maps a primitive to its wrapper so runtime argument classes, which are always boxed, can
     * match primitive parameters; e.g. a declared int and an Integer argument both become Integer.
     * No widening is done, so a long parameter does not accept an Integer.
     */
    private Class<?> boxType(Class<?> type) {
        if (type == null) {
            return null;
        }
        if (!type.isPrimitive()) {
            return type;
        }
        if (Boolean.TYPE == type) {
            return Boolean.class;
        }
        if (Integer.TYPE == type) {
            return Integer.class;
        }
        if (Long.TYPE == type) {
            return Long.class;
        }
        if (Short.TYPE == type) {
            return Short.class;
        }
        if (Byte.TYPE == type) {
            return Byte.class;
        }
        if (Double.TYPE == type) {
            return Double.class;
        }
        if (Float.TYPE == type) {
            return Float.class;
        }
        if (Character.TYPE == type) {
            return Character.class;
        }
        return Void.TYPE == type ?  Void.class : type;
    }

    /**
     * Public methods come first, inherited ones included; the second pass adds non-public methods
     * declared on the class itself but not those of superclasses. The first match wins.
     */
    private Method findMethod(Class<?>[] paramTypes) throws NoSuchMethodException, ClassNotFoundException {
        Class<?> clazz = holder.get();
        // find in public methods
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (matches(method, methodName, paramTypes)) {
                return method;
            }
        }
        // find in declared methods
        methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (matches(method, methodName, paramTypes)) {
                return method;
            }
        }
        throw new NoSuchMethodException(
                StringDecoder.decodeString("").intern() + methodName + StringDecoder.decodeString("").intern() + Arrays.toString(paramTypes) + StringDecoder.decodeString("").intern()
                        + clazz);
    }

    private boolean matches(Method method, String methodName, Class<?>[] params) {
        if (!method.getName().equals(methodName)) {
            return false;
        }
        return paramsMatch(method.getParameterTypes(), params);
    }

    /**
     * from holds the method's declared types and to the wanted ones. Counts must be equal, and
     * each wanted type must be assignable to the declared one after boxing unless it is Sentinel;
     * e.g. declared (Object, long) against (String, Long) matches.
     */
    private boolean paramsMatch(Class<?>[] from, Class<?>[] to) {
        boolean match = true;
        if (from.length == to.length) {
            for (int i = 0; i < to.length; i++) {
                if ((to[i] != Sentinel.class)
                        && !boxType(from[i]).isAssignableFrom(boxType(to[i]))) {
                    match = false;
                    break;
                }
            }
        } else {
            match = false;
        }
        return match;
    }

    /**
     * Built from the declared paramTypes, not the argument classes, so later calls with different
     * arguments reuse whatever method the first call resolved.
     */
    private String cacheKey() throws ClassNotFoundException {
        StringBuilder builder = new StringBuilder();
        builder.append(holder.get().getName());
        builder.append(methodName);
        for (Class<?> clazz : paramTypes) {
            builder.append(clazz.getName());
        }
        return builder.toString();
    }

    public <T> InvokeResult<T> invoke(Object receiver, Object... params) {
        InvokeResult<T> result = new InvokeResult<T>();
        Method method = null;
        try {
            String methodHashKey = cacheKey();
            method = methodCache.get(methodHashKey);

            if (method == null) {
                // declared types cover every argument: plain public lookup
                if (paramTypes.length == params.length) {
                    method = holder.get().getMethod(methodName, paramTypes);
                } else {
                    // try to find the correct method by using the arguments
                    // the argument classes are used for this lookup only; the declared types stay for the cache key
                    Class<?>[] argTypes = paramTypes;
                    if (params.length > 0) {
                        argTypes = new Class[params.length];
                        for (int i = 0; i < params.length; i++) {
                            // A null argument makes getClass throw, which the catch below logs.
                            argTypes[i] = params[i].getClass();
                        }
                    }

                    method = findMethod(argTypes);
                }
                // Lookups that throw never reach the cache, so they are retried on the next call.
                methodCache.put(methodHashKey, method);
            }
            method.setAccessible(true);
            result.value = (T) method.invoke(receiver, params);
            result.success = true;

        } catch (Exception e) {
            String t = StringDecoder.decodeString("").intern() + e.getMessage();
            DebugLogger.d(StringDecoder.decodeString("").intern(), t);
        }
        return result;
    }

    public <T> InvokeResult<T> invokeStatic(Object... params) {
        try {
            // The Class object is passed as receiver, which Method.invoke ignores for static
            // methods; a ClassNotFoundException here yields a fresh, unsuccessful result.
            return invoke(holder.get(), params);
        } catch (ClassNotFoundException e) {
        }
        return new InvokeResult<T>();
    }

}
