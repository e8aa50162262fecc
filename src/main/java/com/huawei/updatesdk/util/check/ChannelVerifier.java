/*
 * Compares two stored settings with fixed expected values and keeps the answer in a static field,
 * so later calls skip reading the settings.
 */
package com.huawei.updatesdk.util.check;

import apkmanager.stringen.v1.StringDecoder;

public class ChannelVerifier {
    /**
     * -1 means the check has not run yet.
     */
    private static int state = -1;

    // Cached result: 0 when both settings hold their expected values, otherwise 1.
    public static int checkState() {
        if (state == -1) {
            state = (StringDecoder.decodeString("").intern().equals(SettingsStore.get(StringDecoder.decodeString("").intern(), "")) && StringDecoder.decodeString("").intern().equals(SettingsStore.get(StringDecoder.decodeString("").intern(), ""))) ? 0 : 1;
        }
        return state;
    }
}
