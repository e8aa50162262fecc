package com.huawei.updatesdk.util.check;

import apkmanager.stringen.v1.StringDecoder;

public class ChannelVerifier {
    private static int state = -1;

    // Cached result: 0 when both settings hold their expected values, otherwise 1.
    public static int checkState() {
        if (state == -1) {
            state = (StringDecoder._se_v1("").intern().equals(SettingsStore.get(StringDecoder._se_v1("").intern(), "")) && StringDecoder._se_v1("").intern().equals(SettingsStore.get(StringDecoder._se_v1("").intern(), ""))) ? 0 : 1;
        }
        return state;
    }
}
