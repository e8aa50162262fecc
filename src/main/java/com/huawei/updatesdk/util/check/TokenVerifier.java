/*
 * Checks whether a stored token setting equals a fixed expected value, caching the last value read
 * so a match skips the settings lookup.
 */
package com.huawei.updatesdk.util.check;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.log.ErrorLog;

public class TokenVerifier {
    private static String lastToken = "";

    public static boolean validateToken() {
        String expected = StringDecoder.decodeString("").intern();
        if (expected.equals(lastToken)) {
            return true;
        }
        // On a mismatch the setting is read again and logged; an empty value always fails.
        lastToken = SettingsStore.get(StringDecoder.decodeString("").intern(), "");
        ErrorLog.log(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + lastToken);
        return !TextUtils.isEmpty(lastToken) && expected.equals(lastToken);
    }
}
