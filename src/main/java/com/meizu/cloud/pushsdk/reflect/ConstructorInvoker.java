/*
 * Creates an instance of the class held by owner through the constructor whose declared parameter
 * types equal paramTypes exactly, opening non-public constructors with setAccessible. A failed
 * class lookup, a missing constructor or an exception from the constructor is logged, and the
 * result comes back with success never set to true.
 */
package com.meizu.cloud.pushsdk.reflect;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.lang.reflect.Constructor;

public class ConstructorInvoker {
    private final ClassHolder owner;
    private final Class<?>[] paramTypes;

    ConstructorInvoker(ClassHolder owner, Class<?>... paramTypes) {
        this.owner = owner;
        this.paramTypes = paramTypes;
    }

    public <T> InvokeResult<T> newInstance(Object... instances){
        InvokeResult<T> result = new InvokeResult<T>();
        try {
            Class<?> clazz = owner.get();
            Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            result.value = (T) constructor.newInstance(instances);
            result.success = true;

        } catch (Exception e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
        }

        return result;
    }
}
