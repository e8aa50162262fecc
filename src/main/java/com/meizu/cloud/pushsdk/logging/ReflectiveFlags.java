/*
 * Reads two Boolean flags by invoking static no-argument methods through ClassHolder reflection
 * and returns the InvokeResult unchanged, so callers must check success before using value.
 */
package com.meizu.cloud.pushsdk.logging;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.reflect.ClassHolder;
import com.meizu.cloud.pushsdk.reflect.InvokeResult;

/**
 * Reads boolean flags by invoking methods through reflection.
 */
public class ReflectiveFlags {

    public static InvokeResult<Boolean> queryFlag () {
        return ClassHolder.of(StringDecoder.decodeString("").intern())
                .method(StringDecoder.decodeString("").intern(), new Class[0]).invokeStatic();
    }

    public static InvokeResult<Boolean> queryAlternateFlag () {
        return ClassHolder.of(StringDecoder.decodeString("").intern())
                .method(StringDecoder.decodeString("").intern(), new Class[0]).invokeStatic();
    }

}
