/*
 * Runs a background looper thread whose handler pairs start and end messages into reported
 * analytics events. A start message builds an event and stores it under one of two fixed keys. The
 * matching end message reports that event and clears its entry, and a stop message shuts the
 * looper down. The context is held only weakly, so the thread does not keep it alive.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.chavesgu.scan.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ServiceThread
extends Thread {
    /**
     * Stays null until run has prepared the looper on this thread, so messages can only be sent
     * after that.
     */
    Handler handler;
    private WeakReference<Context> contextRef;

    public ServiceThread(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public final void run() {
        Looper.prepare();
        this.handler = new MessageHandler(this.contextRef);
        Looper.loop();
    }

    static final class MessageHandler
    extends Handler {
        private HashMap<String, AppInfo> tasks;
        private boolean active;
        private WeakReference<Context> contextRef;

        public MessageHandler(WeakReference<Context> weakReference) {
            this.tasks = new HashMap<String, AppInfo>();
            this.active = true;
            this.contextRef = weakReference;
        }

        private AppInfo createTask(String name) {
            AppInfo appInfo = null;
            // No event is built when checkHmsService returns true. Null is stored instead, and the
            // matching end message then reports nothing.
            if (!AnalyticsManager.getInstance().checkHmsService(this.contextRef.get())) {
                Bundle bundle = new DeviceInfoCollector(this.contextRef.get()).collectInfo();
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                Context context = this.contextRef.get();
                // The message's string becomes both the name and the id of the event.
                appInfo = analyticsManager.prepareEvent(context, bundle).setName(name).setId(name);
                String type = StringDecoder.decodeString("").intern();
                appInfo = appInfo.setType(type);
            }
            return appInfo;
        }

        private static void releaseTask(AppInfo appInfo) {
            if (appInfo != null) {
                AnalyticsManager.getInstance().reportEvent(appInfo);
            }
        }

        @Override
        public final void handleMessage(Message message) {
            // Once the stop message has been handled, every later message is dropped.
            if (!this.active) return;
            int what = message.what;
            // Message codes are compared against resource ids. The first start/end pair uses this
            // key, and the second pair uses the key read further below.
            String key = StringDecoder.decodeString("").intern();
            if (what == R.interpolator.btn_radio_to_on_mtrl_animation_interpolator_0) {
                AppInfo appInfo = this.createTask((String)message.obj);
                this.tasks.put(key, appInfo);
                return;
            }
            if (what == R.interpolator.fast_out_slow_in) {
                AppInfo appInfo = this.tasks.get(key);
                MessageHandler.releaseTask(appInfo);
                // The entry is set to null rather than removed, so a repeated end message without
                // a new start reports nothing.
                this.tasks.put(key, null);
                return;
            }
            key = StringDecoder.decodeString("").intern();
            if (what == R.interpolator.btn_checkbox_unchecked_mtrl_animation_interpolator_1) {
                AppInfo appInfo = this.createTask((String)message.obj);
                this.tasks.put(key, appInfo);
                return;
            }
            if (what == R.interpolator.btn_radio_to_off_mtrl_animation_interpolator_0) {
                AppInfo appInfo = this.tasks.get(key);
                MessageHandler.releaseTask(appInfo);
                this.tasks.put(key, null);
                return;
            }
            if (what == R.interpolator.btn_checkbox_unchecked_mtrl_animation_interpolator_0) {
                this.active = false;
                Looper.myLooper().quit();
                return;
            }
            String tag = StringDecoder.decodeString("").intern();
            String warning = StringDecoder.decodeString("").intern();
            // Any other message code only logs a warning.
            Log.w(tag, warning);
        }
    }
}
