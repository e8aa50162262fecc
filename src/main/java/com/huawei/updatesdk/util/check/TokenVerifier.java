package com.huawei.updatesdk.util.check;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.support.common.ErrorLog;

public class TokenVerifier {
    private static String lastToken = "";

    public static boolean validateToken() {
        String expected = StringDecoder._se_v1("").intern();
        if (expected.equals(lastToken)) {
            return true;
        }
        lastToken = SettingsStore.get(StringDecoder._se_v1("").intern(), "");
        ErrorLog.log(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern() + lastToken);
        return !TextUtils.isEmpty(lastToken) && expected.equals(lastToken);
    }
}
