package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The date format of the event stamps {@link ScanEventBatcher#newEvent} makes in dev mode.
 */
class DevModeDateFormat extends SimpleDateFormat {
    final ScanEventBatcher owner;

    DevModeDateFormat(ScanEventBatcher dateFormatOwner, String pattern) {
        super(pattern);
        this.owner = dateFormatOwner;
        setTimeZone(TimeZone.getTimeZone(StringDecoder.decodeString("").intern()));
    }
}
