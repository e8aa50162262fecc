/*
 * Flushes ReportManager.instance on each timer run and only logs failures, since an uncaught
 * exception would stop the Timer's thread.
 */
package com.huawei.hms.scankit.p;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.core.ReportManager;

import java.util.TimerTask;

public class Ta extends TimerTask {
    @Override
    public void run() {
        try {
            ReportManager.instance.flush();
        } catch (Exception e) {
            Qa.a(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }
}
