/*
 * Process-wide holder that keeps the first application Context it is given. It passes that Context
 * and its package name to the CacheRegistry config, then initialises DeviceInfoManager. logEvent
 * later uses the stored Context to store an extra-info string in the same config. Until init has
 * run, logEvent only logs a warning.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

public final class SdkInitializer {
    public static final String[] TAGS = new String[]{StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()};
    /**
     * Guards the one-time assignment of context in init.
     */
    public static final Object LOCK = new Object();
    public static SdkInitializer instance = null;
    public Context context;

    /**
     * The first check takes no lock; creation goes through the class-synchronized createInstance,
     * which checks for null again.
     */
    public static SdkInitializer getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    public static synchronized void createInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }

    }

    /**
     * A second call logs a warning and returns, whatever Context it passes. Only the first call
     * updates the config and the device manager, which happens after the lock is released.
     */
    public void init(Context context) {
        synchronized(LOCK) {
            if (this.context != null) {
                Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                return;
            }

            this.context = context;
        }

        CacheRegistry.getInstance().getConfig().setContext(this.context);
        CacheRegistry.getInstance().getConfig().setPackageName(context.getPackageName());
        DeviceInfoManager.getInstance().init(context);
    }

    /**
     * With a stored Context, builds the extra-info string from two decoded strings, the event and
     * the package name via LengthValidator.concat. It replaces any earlier value.
     */
    public void logEvent(String event) {
        String tag = StringDecoder.decodeString("").intern();
        Logger2.info(tag, StringDecoder.decodeString("").intern());
        Context appContext = this.context;
        if (appContext == null) {
            Logger2.warn(tag, StringDecoder.decodeString("").intern());
        } else {
            String packageName = appContext.getPackageName();
            String extraInfo = LengthValidator.concat(StringDecoder.decodeString("").intern(), event, StringDecoder.decodeString("").intern(), packageName);
            CacheRegistry.getInstance().getConfig().setExtraInfo(extraInfo);
        }
    }
}
