/*
 * Reads a system property by reflectively invoking a static method that takes the key as its only
 * String argument.
 */
package com.meizu.cloud.pushsdk.logging;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.reflect.ClassHolder;
import com.meizu.cloud.pushsdk.reflect.InvokeResult;

public class SystemProperties {

    public static String getSystemProperty(String key) {
        InvokeResult<String> result = ClassHolder.of(StringDecoder.decodeString("").intern()).method(StringDecoder.decodeString("").intern(), new Class[]{String.class}).invokeStatic(key);
        // A failed invocation yields null, the same value DeviceIdentifier.isPropertyEmpty treats
        // as an empty property.
        if (result.success) {
            return result.value;
        } else {
            return null;
        }
    }
}
