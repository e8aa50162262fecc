/*
 * Finds, among the app's declared services, a subclass of a given class, and runs a one-off SDK
 * load on a background thread. sendData packs the load parameters into a Bundle and posts it. The
 * handler passes the Bundle to pushInterface.loadSdk and gives the boolean result to a
 * ResultListener. pushInterface must be assigned before the message is handled; if it is null, the
 * NullPointerException is caught and reported as false.
 */
package com.getui.gtc.service.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.log.LogUtils;
import com.igexin.push.GtPushInterface;

/**
 * 功能描述:处理sdk加载的handler。做两件事，1.查找需要启动的service；2.持有handler，执行异步操作
 */
public final class SdkLoadHandler {

    /**
     * The package info is cached after the first successful lookup and reused for every later
     * context; there is no locking around it.
     */
    private static PackageInfo cachedPackageInfo;
    public GtPushInterface pushInterface;
    public Handler handler;

    /**
     * @return 查找继承自指定类的service（不含指定类本身），若有多个，只返回最先找到的。
     */
    public static Pair<ServiceInfo, Class> findServiceFor(Context context, Class runningClass) {
        try {
            if (cachedPackageInfo == null) {
                cachedPackageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SERVICES);
            }

            ServiceInfo[] services = cachedPackageInfo.services;

            // A null or empty service list falls through to the empty pair.
            if (services != null && services.length > 0) {
                for (ServiceInfo serviceInfo : services) {
                    try {
                        // A service whose class cannot be loaded is skipped by the inner catch.
                        Class<?> clazz = Class.forName(serviceInfo.name);

                        if (clazz == runningClass) {
                            continue;
                        }

                        // 向上找5层，若是正在启动的service子类，则可启动
                        boolean match = false;
                        // The loop checks the class and its four nearest ancestors. For example, C
                        // extends B extends A extends runningClass matches on the fourth check. A
                        // null runningClass never matches.
                        int count = 5;
                        Class<?> temp = clazz;
                        while (count > 0 && temp != null && runningClass != null) {
                            if (temp == runningClass) {
                                match = true;
                                break;
                            }

                            if (temp.getSuperclass() != null) {
                                temp = temp.getSuperclass();
                                count--;
                            } else {
                                break;
                            }
                        }

                        if (match) {
                            return new Pair<>(serviceInfo, clazz);
                        }
                    } catch (Throwable ignore) {
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.LoggerHolder.getInstance().logger.e(StringDecoder.decodeString("").intern(), e);
        }
        // This pair is returned when nothing matches or the lookup fails, so callers must check
        // the first element for null.
        return new Pair<>(null, null);
    }

    public SdkLoadHandler(final ResultListener listener) {
        // The thread starts right away and is quit only from handleMessage, so an instance that
        // never gets a message keeps its thread alive.
        final HandlerThread handlerThread = new HandlerThread(StringDecoder.decodeString("").intern());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                try {
                    // A negative what reports false without calling loadSdk; sendData always uses
                    // 0.
                    if (msg.what < 0) {
                        if (listener != null) {
                            listener.onResult(false);
                        }
                        return;
                    }

                    Bundle data = msg.getData();
                    // loadSdk runs on the handler thread, not on the thread that called sendData.
                    boolean result = pushInterface.loadSdk(data);

                    // 执行结果
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } catch (Exception e) {
                    // Any Exception, including one thrown by loadSdk, is reported to the listener
                    // as false.
                    LogUtils.warn(e);
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
                // 运行结束
                handlerThread.quit();
            }
        };
    }

    /**
     * 发消息，给handler
     */
    public final void sendData(String sdkDir, String sdkProvider, String base64EncodeKey,
            String extraInfo, String serviceName) {
        Bundle data = new Bundle();
        data.putString(StringDecoder.decodeString("").intern(), sdkDir);
        data.putString(StringDecoder.decodeString("").intern(), sdkProvider);
        data.putString(StringDecoder.decodeString("").intern(), base64EncodeKey);
        data.putString(StringDecoder.decodeString("").intern(), extraInfo);
        data.putString(StringDecoder.decodeString("").intern(), serviceName);

        // The message goes to this instance's handler thread. That thread quits after handling the
        // message, so only one sendData per instance is processed.
        Message message = Message.obtain();
        message.setData(data);
        message.what = 0;
        message.setTarget(handler);
        message.sendToTarget();
    }
}
