/*
 * Looks up methods by name and parameter types, walking from a class up its superclass chain.
 * findMethod scans each level through findMethodIn, which applies parametersMatch to each
 * candidate, so the nearest class with a match wins.
 */
package com.igexin.push.util;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.reflect.Method;
import java.util.Objects;

/** 反射辅助类，简化的反射操作 */
public final class ReflectHelper {

	public static final int DEFAULT_DEPTH = 5;

	/** 查找方法，允许父类查找 */
	private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterType) throws NoSuchMethodException {
		Method tempClass = null;
		// Declared methods include private ones; the loop stops at the first match or at a class
		// whose superclass is null.
		for (Class<?> tempClazz = clazz; ; tempClazz = tempClazz.getSuperclass()) {
			Method[] methods = tempClazz.getDeclaredMethods();
			tempClass = findMethodIn(methods, name, parameterType);
			if (tempClass != null || tempClazz.getSuperclass() == null) {
				break;
			}
		}
		if (tempClass != null) {
			// Lets the caller invoke the method even when it is private.
			tempClass.setAccessible(true);
			return tempClass;
		}
		throw new NoSuchMethodException();
	}

	/** 在方法数组中按名称和参数类型查找方法 */
	private static Method findMethodIn(Method[] methods, String name, Class<?>[] parameterType) {
		Method tempMethod = null;
		Objects.requireNonNull(name, StringDecoder.decodeString("").intern());
		// getDeclaredMethods has no defined order, so with several compatible overloads the pick
		// is not fixed.
		for (Method method : methods) {
			if (method.getName().equals(name)
					&& parametersMatch(method.getParameterTypes(), parameterType)) {
				tempMethod = method;
				break;
			}
		}
		return tempMethod;
	}

	// 在限定深度内沿父类链查找是否为目标类
	private static boolean isSuperclassWithin(Class<?> subClazz, Class<?> superClazz, int typeDepth) {
		Class<?> clazz = subClazz;
		// typeDepth counts classes examined including subClazz: Integer against Number gives false
		// at depth 1 and true at depth 2.
		while (clazz != null && superClazz != null && typeDepth > 0) {
			if (clazz == superClazz) {
				// java.lang.Integer = java.lang.Integer
				return true;
			}
			// java.lang.Integer -> java.lang.Number
			if (null != clazz.getSuperclass()) {
				clazz = clazz.getSuperclass();
			}
			else {
				return false;
			}
			typeDepth--;
		}
		return false;
	}

	private static boolean parametersMatch(Class<?>[] params1, Class<?>[] params2) {
		// 当前方法
		if (params1 == null) {
			// 目标方法也为空
			if (params2 == null || params2.length == 0) {
				return true;
			}
			return false;
		}
		// 目标方法参数
		if (params2 == null) {
			if (params1.length == 0) {
				return true;
			}
			return false;
		}
		// 比较参数个数
		if (params1.length != params2.length) {
			return false;
		}
		// 比较参数真实类型
		for (int i = 0; i < params1.length; i++) {
			// A null requested type matches anything, and a declared Number parameter accepts a
			// requested Integer.
			if ((params2[i] == null) || (params1[i].isAssignableFrom(params2[i]))) {
				continue;
			}
			return false;
		}

		return true;
	}
}
