package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

class UtcDateFormat2 extends SimpleDateFormat {
    final DateFormatOwner owner;

    UtcDateFormat2(DateFormatOwner dateFormatOwner, String pattern) {
        super(pattern);
        this.owner = dateFormatOwner;
        setTimeZone(TimeZone.getTimeZone(StringDecoder.decodeString("").intern()));
    }
}
