package com.igexin.sdk.router;

/** The SDK's component router; InitTask creates it once the client is logged in. */
public final class GTBoater {
    private static volatile GTBoater instance;

    private GTBoater() {
    }

    public static GTBoater getInstance() {
        if (instance == null) {
            synchronized (GTBoater.class) {
                if (instance == null) {
                    instance = new GTBoater();
                }
            }
        }
        return instance;
    }
}
