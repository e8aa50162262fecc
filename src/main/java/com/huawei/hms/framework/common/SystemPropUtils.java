package com.huawei.hms.framework.common;

/** Reads a system property through the static getter of a properties class, found by reflection. */
public class SystemPropUtils {
    public static String getProperty(String methodName, String key, String className, String defaultValue) {
        try {
            Class<?> clazz = Class.forName(className);
            Object value = clazz.getMethod(methodName, String.class).invoke(null, key);
            if (value instanceof String && !((String) value).isEmpty()) {
                return (String) value;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Logger.w("SystemPropUtils", "property not read: " + e);
        }
        return defaultValue;
    }
}
