package com.huawei.hms.framework.network.grs.c.b;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

public class a extends HianalyticsBaseData {
    public static final String TAG = HianalyticsBaseData.class.getSimpleName();

    public a() {
        super();
        put(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        put(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }
}
