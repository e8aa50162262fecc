/*
 * Sends logging through one shared Logger bound to the GtcProvider context. The instance is
 * created lazily by the holder-class idiom on the first call to any static method. The constructor
 * then sets the global tag, the file-enable property and the file-name suffix, turns logcat output
 * off and sets a stack offset of 1. info writes at warning level, because it calls w.
 */
package com.getui.gtc.dim.util;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

public final class GtcLog {
    private Logger logger = new Logger(GtcProvider.context());

    public static void debug(String str) {
        InstanceHolder.instance.logger.d(str);
    }

    public static void error(Throwable th) {
        InstanceHolder.instance.logger.e(th);
    }

    public static void info(String str) {
        InstanceHolder.instance.logger.w(str);
    }

    public static void warn(Throwable th) {
        InstanceHolder.instance.logger.w(th);
    }

    private GtcLog() {
        this.logger.setGlobalTag(StringDecoder.decodeString("").intern());
        this.logger.setFileEnableProperty(StringDecoder.decodeString("").intern());
        this.logger.setLogcatEnable(false);
        this.logger.setLogFileNameSuffix(StringDecoder.decodeString("").intern());
        this.logger.setStackOffset(1);
    }

    static final class InstanceHolder {
        /**
         * The JVM initialises this holder class once, on first access, which makes creating the
         * instance thread-safe without any locking.
         */
        private static GtcLog instance = new GtcLog();
    }
}
