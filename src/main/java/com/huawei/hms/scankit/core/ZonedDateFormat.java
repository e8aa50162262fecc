/*
 * A SimpleDateFormat for the given pattern that formats in one fixed time zone instead of the
 * device default, keeping a reference to the batcher that owns it.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

class ZonedDateFormat
extends SimpleDateFormat {
    final ScanEventBatcher owner;

    ZonedDateFormat(ScanEventBatcher dateFormatOwner, String pattern) {
        super(pattern);
        this.owner = dateFormatOwner;
        this.setTimeZone(TimeZone.getTimeZone(StringDecoder.decodeString("").intern()));
    }
}
