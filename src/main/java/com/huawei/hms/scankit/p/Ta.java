package com.huawei.hms.scankit.p;

import apkmanager.stringen.v1.StringDecoder;

import java.util.TimerTask;

public class Ta extends TimerTask {
    @Override
    public void run() {
        try {
            Ra.a.a();
        } catch (Exception e) {
            Qa.a(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }
}
