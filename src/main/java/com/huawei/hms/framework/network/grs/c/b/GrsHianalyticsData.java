package com.huawei.hms.framework.network.grs.c.b;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

/** The statistics record of a GRS server query, with the SDK's two fixed entries. */
public class GrsHianalyticsData extends HianalyticsBaseData {
    public static final String TAG = HianalyticsBaseData.class.getSimpleName();

    public GrsHianalyticsData() {
        super();
        put(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        put(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
    }
}
