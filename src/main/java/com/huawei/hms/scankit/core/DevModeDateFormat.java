package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The date format of the event stamps {@link DateFormatOwner#newEvent} makes in dev mode.
 */
class DevModeDateFormat extends SimpleDateFormat {
    final DateFormatOwner owner;

    DevModeDateFormat(DateFormatOwner dateFormatOwner, String pattern) {
        super(pattern);
        this.owner = dateFormatOwner;
        setTimeZone(TimeZone.getTimeZone(StringDecoder.decodeString("").intern()));
    }
}
