package com.huawei.hms.framework.network.grs.c.b;

import apkmanager.stringen.v1.H4029e307;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

public class a extends HianalyticsBaseData {
    public static final String TAG = HianalyticsBaseData.class.getSimpleName();

    public a() {
        super();
        put(H4029e307._se_v1("").intern(),
                H4029e307._se_v1("").intern());
        put(H4029e307._se_v1("").intern(),
                H4029e307._se_v1("").intern());
    }
}
