/*
 * Singleton that passes reads and writes of the token straight to M.a.a.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.scankit.p.M;

/**
 * The stored upload token, through {@link M}.
 */
public final class TokenStore {
    public static final TokenStore INSTANCE = new TokenStore();

    private TokenStore() {
    }

    public String getToken() {
        return M.a.a();
    }

    public void setToken(String token) {
        M.a.a(token);
    }
}
