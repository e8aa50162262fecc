/*
 * Gathers app and device facts through the PackageManager, shell commands and shared preferences,
 * and pushes a stored count to a content provider. The static packageInfo is filled on the first
 * findServiceInfo call and reused after that. checkEnvironment runs execCommand twice and caches
 * its verdict in cachedResult. updateCount reads and rewrites the stored count and calls
 * getLaunchActivity to fill the provider extras. All methods swallow their errors and return a
 * fallback value.
 */
package com.igexin.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.sink.LogServiceConnection;
import com.igexin.push.core.PushConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class AppInfoHelper {

    private static final String EMPTY_FIRST = "";

    private static final String EMPTY_SECOND = "";

    /**
     * Holds the package's service list after the first successful lookup; this field is not
     * synchronized, so concurrent first calls may each query the PackageManager, and the last
     * write is kept.
     */
    private static PackageInfo packageInfo;
    /**
     * Stays null until checkEnvironment finishes without throwing; volatile so other threads see
     * the stored Boolean.
     */
    private static volatile Boolean cachedResult;

    /**
     * 查找第一个本身或父类（最多向上5层）为指定类的已注册Service
     *
     * @return 返回查找到的组件信息
     */
    @SuppressWarnings("unchecked")
    public static Pair<ServiceInfo, Class> findServiceInfo(Context ctx, Class clz) {
        try {
            if (packageInfo == null) {
                packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES);
            }
            if (packageInfo.services != null && packageInfo.services.length > 0) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    try {
                        // Each declared service is loaded by name; a load failure is caught by the
                        // inner catch and skips only that service.
                        Class<?> cls = Class.forName(serviceInfo.name);
                        // Prefilter only: an interface passes isAssignableFrom, but the walk below
                        // compares against superclasses alone, so an interface clz never matches.
                        if (clz.isAssignableFrom(cls)) {
                            int superCount = 5;
                            Class<?> supers = cls;
                            boolean found = false;
                            // Checks cls itself and at most four ancestors, five classes in all;
                            // e.g. clz as the direct parent matches on the second pass, while clz
                            // five levels up is not reached.
                            while (supers != null && superCount > 0) {
                                if (supers == clz) {
                                    found = true;
                                    break;
                                }
                                if (supers.getSuperclass() != null) {
                                    supers = supers.getSuperclass();
                                    superCount--;
                                } else {
                                    break;
                                }
                            }
                            if (found) {
                                // The first match in the manifest's service order wins.
                                return Pair.create(serviceInfo, cls);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            // Only a failure outside the per-service loop, such as the package lookup, is
            // forwarded to the log connection with the exception text.
            LogServiceConnection.getInstance().forward(StringDecoder.decodeString("").intern() + e.toString());
        }
        // Never returns null itself; callers must test the pair's first element for null.
        return Pair.create(null, null);
    }

    /**
     * 获取应用程序的入口Activity类名
     */
    private static String getLaunchActivity(Context ctx) {
        try {
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                // Takes the first resolved activity; any failure above, including a missing launch
                // intent, falls through to the empty string.
                return list.get(0).activityInfo.name;
            }
        } catch (Throwable e) {
            //ignore
        }
        return "";
    }

    /**
     * 执行命令并返回输出的第一行，出错时返回null
     */
    private static String execCommand(String command) {
        BufferedReader reader = null;
        try {
            // The command is appended to a fixed prefix; String.valueOf turns a null command into
            // the text "null".
            Process process = Runtime.getRuntime().exec(StringDecoder.decodeString("").intern().concat(String.valueOf(command)));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first output line is read; an empty output gives null, since readLine
            // returns null at end of stream.
            return reader.readLine();
        } catch (Exception e) {
            //ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
        return null;
    }

    /**
     * 根据设备类型和命令输出判断运行环境，结果会被缓存
     */
    public static boolean checkEnvironment() {
        try {
            // Returns the cached verdict so the commands run at most once after a successful
            // check.
            if (cachedResult != null) return cachedResult;
            String propertyLine = execCommand(StringDecoder.decodeString("").intern());
            String propertyLine2 = execCommand(StringDecoder.decodeString("").intern());
            // True if the device type equals a fixed name ignoring case, or either command printed
            // a non-empty first line; a null deviceType simply fails the equality test.
            boolean match = StringDecoder.decodeString("").intern().equalsIgnoreCase(PushConfig.deviceType)
                    || !TextUtils.isEmpty(propertyLine) || !TextUtils.isEmpty(propertyLine2);
            // Cached only on this path; if anything throws, false is returned uncached and the
            // next call retries.
            cachedResult = match;
            return match;
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    /**
     * 保存计数并通过ContentProvider通知，仅对特定设备类型生效
     */
    public static synchronized boolean updateCount(int count, boolean method) {
        try {
            // Requires PushConfig.appContext to be set first, since preferences and the content
            // resolver both depend on it.
            if (PushConfig.appContext == null) {
                return false;
            }
            if (StringDecoder.decodeString("").intern().equalsIgnoreCase(PushConfig.deviceType)
                    || StringDecoder.decodeString("").intern().equalsIgnoreCase(PushConfig.deviceType)) {
                int messageBadge = (int) PrefsHelper.get(PushConfig.appContext, StringDecoder.decodeString("").intern(), 0);
                // When method is false the count is added to the stored value, for example stored
                // 3 and count 2 give 5; when true it replaces it, giving 2.
                if (!method) {
                    count += messageBadge;
                }
                // Saved before the provider call, so if the call throws, the new value stays
                // stored while the method returns false.
                PrefsHelper.put(PushConfig.appContext, StringDecoder.decodeString("").intern(), count);
                Bundle extra = new Bundle();
                extra.putString(StringDecoder.decodeString("").intern(), PushConfig.appId);
                extra.putString(StringDecoder.decodeString("").intern(), getLaunchActivity(PushConfig.appContext));
                extra.putInt(StringDecoder.decodeString("").intern(), count);
                // Sends the app id, launcher activity name and new count as extras; synchronized
                // on the class so the read, add and write of the stored count never interleave.
                PushConfig.appContext.getContentResolver().call(Uri.parse(StringDecoder.decodeString("").intern()), StringDecoder.decodeString("").intern(), null, extra);
                return true;
            }
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    /**
     * 检查前5个参数中是否有空值
     */
    public static boolean anyEmpty(String ... values) {
        // Reads exactly the first five values: fewer than five arguments throw
        // ArrayIndexOutOfBoundsException, which is not caught, and any extra values are ignored.
        for (int i = 0; i < 5; i++) {
            if (TextUtils.isEmpty(values[i])) return true;
        }
        return false;
    }
}
