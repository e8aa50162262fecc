/*
 * Provides static helpers that call public static methods by reflection and read values from the
 * app's package, its manifest meta-data and Settings.Secure. String lookups run from
 * getPropertyOrDefault or getDisplayVersion through getStringByReflection and
 * invokeStaticMethodByName to invokeStaticMethod, which finds the method with Class.getMethod and
 * invokes it with a null receiver. Every reflection failure is logged and turned into null, and
 * getStringByReflection maps null to the caller's default, so callers see a default value rather
 * than an exception. The class is abstract and has only static members, so it holds no state and
 * needs no call order.
 */
package com.huawei.hms.scankit.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 应用信息获取
 *
 */
public abstract class AppInfoHelper {

    /**
     * Checked exception for bad arguments to invokeStaticMethod; invokeStaticMethodByName catches
     * it and returns null like any other reflection failure.
     */
    private static class ReflectionException extends Exception {
        public ReflectionException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * 反射执行静态方法
     *
     * @param cls        类
     * @param methodName 方法名
     * @param paramTypes 方法参数
     * @param args       传入参数
     * @return Object 执行结果
     */
    public static Object invokeStaticMethod(Class cls, String methodName, Class[] paramTypes, Object[] args)
            throws ReflectionException {
        String tag = StringDecoder.decodeString("").intern();
        if (cls == null) {
            throw new ReflectionException(StringDecoder.decodeString("").intern());
        }
        // Parameter types and arguments must be both null, which means a no-argument method, or
        // both non-null with equal length; for example two types with one argument throws, with
        // both lengths in the message.
        if (paramTypes == null) {
            if (args != null) {
                throw new ReflectionException(StringDecoder.decodeString("").intern());
            }
        } else {
            if (args == null) {
                throw new ReflectionException(StringDecoder.decodeString("").intern());
            }
            if (paramTypes.length != args.length) {
                throw new ReflectionException(MessageBuilder
                        .newBuilder(StringDecoder.decodeString("").intern()).append(paramTypes.length)
                        .append(StringDecoder.decodeString("").intern()).append(args.length)
                        .toString());
            }
        }
        try {
            // getMethod finds only public methods, inherited ones included, and invoking with a
            // null receiver means only static methods can be called.
            Method method = cls.getMethod(methodName, paramTypes);
            try {
                // Primitive results come back boxed and void methods give null, so a null return
                // can mean either a failure below or a real null result.
                return method.invoke(null, args);
            } catch (IllegalAccessException e) {
                Logger2.warn(tag,
                        StringDecoder.decodeString("").intern());
                return null;
            } catch (IllegalArgumentException e) {
                Logger2.warn(tag,
                        StringDecoder.decodeString("").intern());
                return null;
            } catch (InvocationTargetException e) {
                Logger2.warn(tag,
                        StringDecoder.decodeString("").intern());
                return null;
            }
        } catch (NoSuchMethodException e) {
            Logger2.warn(tag,
                    StringDecoder.decodeString("").intern());
            return null;
        }
    }

    /**
     * 反射执行静态方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param paramTypes 方法参数
     * @param args       传入参数
     * @return Object 执行结果
     */
    public static Object invokeStaticMethodByName(String className, String methodName, Class[] paramTypes, Object[] args) {
        try {
            // Class.forName loads and initialises the class, so its static initialiser runs on the
            // first lookup.
            Class cls = Class.forName(className);
            return invokeStaticMethod(cls, methodName, paramTypes, args);
        } catch (ClassNotFoundException e) {
            Logger2.warn(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
            return null;
        } catch (ReflectionException e) {
            Logger2.warn(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
            return null;
        }
    }

    /**
     * 获取属性
     * @return 属性字符串
     */
    public static String getProperty() {
        // Uses an empty default, so an empty string means the value was not found.
        return getPropertyOrDefault(StringDecoder.decodeString("").intern(), "");
    }

    /**
     * 获取包名
     *
     * @param context context
     * @return String packageName
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * 从系统属性获取对应key的值
     *
     * @param key          属性key
     * @param defaultValue 默认值
     * @return String 对应key的值
     */
    public static String getPropertyOrDefault(String key, String defaultValue) {
        // A null or empty key returns the default at once, without any reflection.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String value =
                getStringByReflection(StringDecoder.decodeString("").intern(), key,
                        defaultValue);
        // The second class is tried only if the first lookup gives an empty value; for example,
        // with default "x" and the first class missing, value is already "x", so the second lookup
        // is skipped.
        if (TextUtils.isEmpty(value)) {
            value =
                    getStringByReflection(StringDecoder.decodeString("").intern(), key,
                            defaultValue);
        }
        return value;
    }

    /**
     * 反射执行静态方法，返回String
     *
     * @param className 类名
     * @param key       传入的key
     * @param defValue  默认值
     * @return 执行返回值字符串
     */
    public static String getStringByReflection(String className, String key, String defValue) {
        // The target must be a public static method taking (String, String); it receives the key
        // and the default.
        Class stringClass = String.class;
        Class[] classes = new Class[]{stringClass, stringClass};
        Object[] obj = new Object[]{key, defValue};
        Object invokeResult =
                invokeStaticMethodByName(className, StringDecoder.decodeString("").intern(), classes, obj);
        // A non-String result would throw ClassCastException here; a null result from a failure or
        // from the method itself falls back to defValue.
        if (invokeResult != null) {
            return (String) invokeResult;
        }
        return defValue;
    }

    /**
     * 获取系统版本号
     *
     * @return 版本号
     */
    public static String getDisplayVersion() {
        String versionName =
                getStringByReflection(StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern(), "");
        String msg = StringDecoder.decodeString("").intern() + versionName;
        String tag = StringDecoder.decodeString("").intern();
        Logger2.info(tag, msg);

        // Build.DISPLAY is used only when the reflected lookup gave an empty or null string.
        if (TextUtils.isEmpty(versionName)) {
            versionName = Build.DISPLAY;
            Logger2.info(tag,
                    StringDecoder.decodeString("").intern() + versionName);
        }
        return versionName;
    }

    /**
     * 获取应用版本名称
     *
     * @param context context
     * @return String versionName
     */
    public static String getVersionName(Context context) {
        // A null context, or a package the PackageManager does not find, yields an empty string.
        if (context == null) {
            return "";
        }
        String versionCode = "";
        try {
            String packageName = getPackageName(context);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // versionName is null when the manifest declares none, and that null is returned as
            // is.
            versionCode = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
        }
        return versionCode;
    }

    /**
     * 获取ANDROID_ID
     *
     * @param context context
     * @return ANDROID_ID的值
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        // A null context gives an empty string; otherwise Settings.Secure.getString returns null
        // if the setting is absent.
        if (context == null) {
            return androidId;
        }
        ContentResolver cr = context.getContentResolver();
        androidId = Settings.Secure
                .getString(cr, StringDecoder.decodeString("").intern());
        return androidId;
    }

    /**
     * 从应用配置文件中获取对应key的值
     *
     * @param context context
     * @return String meta-data中配置的值，超过256个字符时返回默认值
     */
    public static String getMetaDataString(Context context) {
        // This starting value is returned when there is no meta-data, the key is absent, the value
        // is too long, or the package is not found.
        String metaData = StringDecoder.decodeString("").intern();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = pm
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return metaData;
            }

            Object value = appInfo.metaData.get(StringDecoder.decodeString("").intern());
            if (value != null) {
                // Bundle.get can hold any type, so toString turns, for example, an integer
                // meta-data entry into its digits.
                String valueString = value.toString();
                // Values of up to 256 characters are kept; a 257-character value returns the
                // starting value instead of being cut short.
                if (valueString.length() > 256) {
                    return metaData;
                }
                metaData = valueString;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
        }
        return metaData;
    }

}
