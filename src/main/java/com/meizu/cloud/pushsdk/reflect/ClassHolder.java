/*
 * Resolves its class name lazily with Class.forName and caches the Class. method and constructor
 * return invokers bound to this holder.
 */
package com.meizu.cloud.pushsdk.reflect;

/**
 * A class looked up by name (once) and the reflective calls made on it.
 */
public class ClassHolder {
    private final String className;
    private Class<?> clazz;

    private ClassHolder(String className) {
        this.className = className;
    }

    public static ClassHolder of(String className) {
        return new ClassHolder(className);
    }

    /**
     * Synchronized so the lookup runs at most once across threads. A failed lookup caches nothing
     * and is tried again on the next call.
     */
    public synchronized Class<?> get() throws ClassNotFoundException {
        if (clazz == null) {
            clazz = Class.forName(className);
        }
        return clazz;
    }

    public MethodInvoker method(String name, Class<?>... types) {
        return new MethodInvoker(this, name, types);
    }

    public ConstructorInvoker constructor(Class<?>... types) {
        return new ConstructorInvoker(this, types);
    }
}
