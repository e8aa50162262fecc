package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.p.Qa;

import java.util.LinkedHashMap;
import java.util.List;

public class ReportManager {

    public static volatile ReportManager instance = new ReportManager();

    /**
     * Record log events and tracks.
     *
     * @param eventId   specifies the event ID.
     * @param eventName specifies the event name.
     * @param map       specifies other associated information.
     */
    public void logEvent(int eventId, String eventName, LinkedHashMap<String, String> map) {
        Qa.b(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern() + eventId + StringDecoder.decodeString("").intern() + map);
        LogGate.log(eventId, eventName, map);
    }

    public void flush() {
        LogGate.reset();
    }

    /**
     * Record scanning data
     *
     * @param context              specifies the app context.
     * @param typesToTypeAndResult specifies the list whose first entry is reported.
     * @return true if the data was handed over, false if the input was missing.
     */
    public boolean reportScan(Context context, List<String> typesToTypeAndResult) {
        String logTag = StringDecoder.decodeString("").intern();
        if (context == null || typesToTypeAndResult == null || typesToTypeAndResult.isEmpty()) {
            Qa.a(logTag, StringDecoder.decodeString("").intern());
            return false;
        }

        ConfigInitializer.initialize(3);

        new ConfigBuilder(context)
                .setEnabled(false)
                .setDebugMode(false)
                .setValue(1, typesToTypeAndResult.get(0))
                .setValue(0, typesToTypeAndResult.get(0))
                .report();

        Qa.b(logTag, StringDecoder.decodeString("").intern());
        return true;
    }
}
