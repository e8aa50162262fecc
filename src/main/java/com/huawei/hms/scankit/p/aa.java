package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.TokenStore2;

/**
 * The key of the stored token, through {@link TokenStore2}.
 */
public final class aa {
    private static final aa INSTANCE = new aa();

    private aa() {
    }

    public static aa a() {
        return INSTANCE;
    }

    public String c() {
        return TokenStore2.getInstance().getToken();
    }
}
