/*
 * A SimpleDateFormat built from the given pattern, with its time zone fixed in the constructor,
 * that also keeps the ScanReport passed in.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

class UtcDateFormat extends SimpleDateFormat {
    final ScanReport report;

    UtcDateFormat(ScanReport scanReport, String str) {
        super(str);
        this.report = scanReport;
        // Set after super has taken the pattern; from then on every format and parse call uses
        // this zone instead of the device default.
        setTimeZone(TimeZone.getTimeZone(StringDecoder.decodeString("")
            .intern()));
    }
}
