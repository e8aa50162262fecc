/*
 * Static helpers that read, write and delete long and string values in a private SharedPreferences
 * file chosen per source. Every accessor gets its file through b(Context, String), which names it
 * with a(Context, String). Calls with the same source and the same c.d value therefore share one
 * file. Each public reader and writer first checks its context, source and key; if a check fails
 * it calls T.c and either returns the caller's default or writes nothing. Writes use commit, so
 * they finish before the method returns.
 */
package com.huawei.hms.scankit.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

/**
 * 共享偏好封装类，用于安全地读写 SharedPreferences
 */
public class da {

    // ==================== 偏好读写方法 ====================

    /**
     * 根据存储源和包名构建 SharedPreferences 名称。
     */
    public static String a(Context context, String source) {
        // The name is prefix + source + separator + package, and a second separator plus the c.d
        // value is added only when that value is non-empty. Example: source "S", package "com.x"
        // and value "E" give prefix + "S" + sep + "com.x" + sep + "E". If the c.d value changes,
        // later calls use a different file.
        String pkg = context.getPackageName();
        String eventType = c.d(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        boolean empty = TextUtils.isEmpty(eventType);
        String prefix = StringDecoder.decodeString("").intern();
        String separator = StringDecoder.decodeString("").intern();

        return empty
                ? prefix + source + separator + pkg
                : prefix + source + separator + pkg + separator + eventType;
    }

    /**
     * 写入长整型偏好值。
     */
    public static void a(Context context, String source, String key, long value) {
        if (context == null || TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return;
        }
        SharedPreferences prefs = b(context, source);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            // commit writes synchronously, unlike apply, so a read made right after this call sees
            // the value.
            editor.commit();
        }
    }

    /**
     * 写入字符串偏好值。
     */
    public static void a(Context context, String source, String key, String value) {
        if (context == null || TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return;
        }
        SharedPreferences prefs = b(context, source);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    // ==================== 偏好清理方法 ====================

    /**
     * 删除指定的偏好键，或清空所有键。
     */
    public static void a(Context context, String source, String... keys) {
        String tag = StringDecoder.decodeString("").intern();
        // A null keys array is rejected, but an empty one is not. The first message is chosen when
        // context and source are valid, so it marks the null-keys case.
        if (context == null || TextUtils.isEmpty(source) || keys == null) {
            T.c(tag, context != null && !TextUtils.isEmpty(source)
                    ? StringDecoder.decodeString("").intern()
                    : StringDecoder.decodeString("").intern());
            return;
        }

        SharedPreferences prefs = b(context, source);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // An empty keys array clears every value in the file. A non-empty array removes only
            // keys that are already present and commits after each removal, so absent keys cause
            // no write.
            if (keys.length == 0) {
                editor.clear();
                editor.commit();
            } else {
                for (String key : keys) {
                    if (prefs.contains(key)) {
                        editor.remove(key);
                        editor.commit();
                    }
                }
            }
        }
    }

    // ==================== 偏好读取方法 ====================

    /**
     * 读取长整型偏好值。
     */
    public static long b(Context context, String source, String key, long defaultValue) {
        // The default is returned both for invalid arguments and when the key is absent from the
        // file.
        if (context == null || TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return defaultValue;
        }
        SharedPreferences prefs = b(context, source);
        if (prefs != null) {
            // If the key holds a value of another type, getLong throws ClassCastException instead
            // of returning the default.
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 获取指定 source 对应的 SharedPreferences 实例。
     */
    public static SharedPreferences b(Context context, String source) {
        // context is not checked for null here; the public readers and writers check it before
        // calling. MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(a(context, source), Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串偏好值。
     */
    public static String b(Context context, String source, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return defaultValue;
        }
        SharedPreferences prefs = b(context, source);
        if (prefs != null) {
            // As with getLong, a stored non-string value under this key makes getString throw
            // ClassCastException.
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }
}
